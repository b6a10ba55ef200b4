// Stand-in for the IDE's OSAgnosticPathUtil (com.intellij.openapi.util.io): path checks that hold on any system.
package com.intellij.openapi.util.io;

public final class OSAgnosticPathUtil {
  private OSAgnosticPathUtil() {
  }

  /** "C:" followed by nothing or a separator. */
  public static boolean startsWithWindowsDrive(String path) {
    return path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':' &&
           (path.length() == 2 || path.charAt(2) == '/' || path.charAt(2) == '\\');
  }
}
