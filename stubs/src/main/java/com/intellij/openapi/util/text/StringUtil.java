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

  /** Resolves backslash escapes: n, t, r, b, f, u and four hex digits; an escaped other character is itself. */
  public static String unescapeStringCharacters(String s) {
    StringBuilder result = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 == s.length()) {
        result.append(c);
        continue;
      }
      char e = s.charAt(++i);
      switch (e) {
        case 'n' -> result.append('\n');
        case 't' -> result.append('\t');
        case 'r' -> result.append('\r');
        case 'b' -> result.append('\b');
        case 'f' -> result.append('\f');
        case 'u' -> {
          if (i + 4 < s.length() && s.substring(i + 1, i + 5).chars().allMatch(h -> Character.digit(h, 16) >= 0)) {
            result.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
            i += 4;
          }
          else result.append("\\u");
        }
        default -> result.append(e);
      }
    }
    return result.toString();
  }

  /** A size in bytes with its unit: "512 B", "1.5 KB", "2 GB". */
  public static String formatFileSize(long fileSize) {
    String[] units = {"B", "KB", "MB", "GB", "TB"};
    double size = fileSize;
    int unit = 0;
    while (size >= 1024 && unit < units.length - 1) { size /= 1024; unit++; }
    String number = String.format(java.util.Locale.ROOT, "%.2f", size).replaceAll("\\.?0+$", "");
    return number + " " + units[unit];
  }

  /** The text cut to [maxLength] characters, an ellipsis before its last [suffixLength] characters. */
  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength) {
    if (text.length() <= maxLength) return text;
    int prefixLength = Math.max(0, maxLength - suffixLength - 1);
    return text.substring(0, prefixLength) + "\u2026" + text.substring(text.length() - suffixLength);
  }
}
