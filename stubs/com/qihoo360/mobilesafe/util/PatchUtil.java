/*
 * Stand-in for the native patch library (a JNI wrapper over downloaded .so files), which can't be had.
 * Both patch kinds (".patch" and ".patch2") are bsdiff 4 patches here, applied with io.sigpipe:jbsdiff;
 * nothing native is loaded. Codes: 0 merged, 1 unreadable input, 2 bad patch or output not written.
 */
package com.qihoo360.mobilesafe.util;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class PatchUtil {
    private PatchUtil() {
    }

    /** The kind of a patch file: 0 for the first kind (".patch"), 1 for ".patch2", -1 if there is none. */
    public static int a(String patch) {
        if (patch == null || !new File(patch).isFile()) {
            return -1;
        }
        return patch.endsWith(".patch2") ? 1 : 0;
    }

    /** Merges a patch of the first kind: old + patch -> out. Returns the code. */
    public static int b(String old, String out, String patch) {
        byte[] oldBytes;
        byte[] patchBytes;
        try {
            oldBytes = Files.readAllBytes(new File(old).toPath());
            patchBytes = Files.readAllBytes(new File(patch).toPath());
        } catch (IOException e) {
            return 1;
        }
        File outFile = new File(out);
        try (OutputStream os = new FileOutputStream(outFile)) {
            Patch.patch(oldBytes, patchBytes, os);
            return 0;
        } catch (Exception e) {
            outFile.delete();
            return 2;
        }
    }

    /** Merges a patch of the second kind; [0] is the code, the rest are details (sizes in, size out). */
    public static long[] a(String old, String out, String patch) {
        int code = b(old, out, patch);
        return new long[] {code, new File(old).length(), new File(patch).length(), new File(out).length(), 0, 0};
    }

    /** Whether a merge of this kind that returned this code succeeded. */
    public static boolean a(int type, int code) {
        return type >= 0 && code == 0;
    }
}
