// Stand-in for the IDE's FileUtil (com.intellij.openapi.util.io.FileUtil): path text helpers, temporary folders.
package com.intellij.openapi.util.io;

import java.util.ArrayDeque;
import java.util.Deque;

public final class FileUtil {
  private FileUtil() {
  }

  public static boolean isAbsolute(String path) {
    return path.startsWith("/") || path.startsWith("\\") || OSAgnosticPathUtil.startsWithWindowsDrive(path);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  /** Separators made '/', repeated ones made one. */
  public static String normalize(String path) {
    return toSystemIndependentName(path).replaceAll("/+", "/");
  }

  /** Whether [path] is [ancestor] or lies under it. */
  public static boolean startsWith(String path, String ancestor) {
    String p = normalize(path);
    String a = normalize(ancestor);
    if (a.endsWith("/")) a = a.substring(0, a.length() - 1);
    return p.equals(a) || p.startsWith(a + "/");
  }

  /** [path] relative to [base], with [separator] between the names; null when it is not under [base]. */
  public static String getRelativePath(String base, String path, char separator) {
    if (!startsWith(path, base)) return null;
    String a = normalize(base);
    if (a.endsWith("/")) a = a.substring(0, a.length() - 1);
    String rest = normalize(path).substring(a.length());
    if (rest.startsWith("/")) rest = rest.substring(1);
    return rest.isEmpty() ? "." : rest.replace('/', separator);
  }

  public static String toCanonicalPath(String path) {
    return toCanonicalPath(path, '/');
  }

  /** "." and ".." names resolved, separators made [separator]. */
  public static String toCanonicalPath(String path, char separator) {
    String normalized = normalize(path);
    Deque<String> names = new ArrayDeque<>();
    for (String name : normalized.split("/")) {
      if (name.isEmpty() || name.equals(".")) continue;
      if (name.equals("..")) names.pollLast();
      else names.addLast(name);
    }
    String joined = String.join(String.valueOf(separator), names);
    return normalized.startsWith("/") ? separator + joined : joined;
  }

  public static java.io.File createTempDirectory(String prefix, String suffix) throws java.io.IOException {
    java.io.File dir = java.nio.file.Files.createTempDirectory(prefix).toFile();
    return suffix == null ? dir : java.nio.file.Files.move(dir.toPath(), dir.toPath().resolveSibling(dir.getName() + suffix)).toFile();
  }
}
