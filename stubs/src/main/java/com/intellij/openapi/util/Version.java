// Stands in for the IDE's version number: major.minor.bugfix, compared part by part.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Version implements Comparable<Version> {
  public final int major;
  public final int minor;
  public final int bugfix;

  public Version(int major, int minor) {
    this(major, minor, 0);
  }

  public Version(int major, int minor, int bugfix) {
    this.major = major;
    this.minor = minor;
    this.bugfix = bugfix;
  }

  /** Reads up to three dot-separated numbers; null when the text does not start with a number. */
  public static @Nullable Version parseVersion(@NotNull String versionString) {
    String[] parts = versionString.trim().split("\\.");
    int[] numbers = new int[3];
    for (int i = 0; i < Math.min(parts.length, 3); i++) {
      try {
        numbers[i] = Integer.parseInt(parts[i]);
      }
      catch (NumberFormatException e) {
        if (i == 0) return null;
        break;
      }
    }
    return new Version(numbers[0], numbers[1], numbers[2]);
  }

  @Override
  public int compareTo(@NotNull Version o) {
    if (major != o.major) return Integer.compare(major, o.major);
    if (minor != o.minor) return Integer.compare(minor, o.minor);
    return Integer.compare(bugfix, o.bugfix);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Version v && compareTo(v) == 0;
  }

  @Override
  public int hashCode() {
    return (major * 31 + minor) * 31 + bugfix;
  }

  @Override
  public String toString() {
    return major + "." + minor + "." + bugfix;
  }
}
