// Stand-in for the IDE's StringUtil (com.intellij.openapi.util.text.StringUtil): the string helpers this project calls.
package com.intellij.openapi.util.text;

import java.util.Collection;
import java.util.stream.Collectors;

public final class StringUtil {
  private StringUtil() {
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static String defaultIfEmpty(String s, String defaultValue) {
    return isEmpty(s) ? defaultValue : s;
  }

  public static String notNullize(String s) {
    return s == null ? "" : s;
  }

  public static String join(Collection<String> strings, String separator) {
    return strings.stream().collect(Collectors.joining(separator));
  }
}
