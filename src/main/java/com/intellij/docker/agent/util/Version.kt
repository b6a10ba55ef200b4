package com.intellij.docker.agent.util

/**
 * A version of three numbers, compared number by number.
 */
data class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {
  /**
   * Major decides first, then minor, then patch, so 1.10.0 is above 1.9.5, unlike a text
   * comparison.
   */
  override fun compareTo(other: Version): Int = compareValuesBy(this, other, Version::major, Version::minor, Version::patch)

  override fun toString(): String = "$major.$minor.$patch"

  companion object {
    private val VERSION_REGEX = Regex("""^v?(\d+)(?:\.(\d+))?(?:\.(\d+))?""")

    /**
     * Reads the leading numbers of a version text such as "26.1.5+dfsg1" or "v2.26.1"; missing parts
     * are 0. Null when the text does not start with a number.
     */
    fun from(text: String): Version? {
      val match = VERSION_REGEX.find(text.trim()) ?: return null
      val (major, minor, patch) = match.destructured
      // A group that did not match gives an empty string, which toIntOrNull turns into 0.
      return Version(major.toInt(), minor.toIntOrNull() ?: 0, patch.toIntOrNull() ?: 0)
    }
  }
}
