package com.netease.nis.sdkwrapper;

/**
 * Stand-in for the code-protection wrapper's runtime. The real rL runs method bodies that were
 * taken out of the calling class; those bodies are not in the project, so this one runs nothing
 * and returns null.
 */
public class Utils {
    public static Object rL(Object[] args) {
        return null;
    }
}
