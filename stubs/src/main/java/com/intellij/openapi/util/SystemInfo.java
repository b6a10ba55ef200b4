// Stand-in for the IDE's SystemInfo (com.intellij.openapi.util.SystemInfo): facts about this machine.
package com.intellij.openapi.util;

public final class SystemInfo {
  public static final boolean isWindows = System.getProperty("os.name").startsWith("Windows");
  public static final boolean isMac = System.getProperty("os.name").startsWith("Mac");

  private SystemInfo() {
  }
}
