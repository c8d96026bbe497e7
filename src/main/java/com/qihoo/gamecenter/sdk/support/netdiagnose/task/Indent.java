/*
 * Prefixes every line of a text with four spaces per level, so nested log output lines up.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

import android.text.TextUtils;

public class Indent {
  public static String indent(String source, int level) {
    if (TextUtils.isEmpty(source)) {
      return "";
    }
    // E.g. indent("a\nb\n", 1): replace gives "a\n    b\n    ", the trailing pad is cut, and the
    // prefix yields "    a\n    b\n".
    String levelStr = spaces(level);
    source = source.replace("\n", "\n" + levelStr);

    if (source.endsWith(levelStr)) {
      source = source.substring(0, source.length() - levelStr.length());
    }
    source = levelStr + source;
    return source;
  }

  public static String spaces(int level) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < level; i++) {
      sb.append("    ");
    }
    return sb.toString();
  }
}
