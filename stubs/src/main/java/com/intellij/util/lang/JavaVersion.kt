// Stand-in for the IDE's JavaVersion (com.intellij.util.lang.JavaVersion): parse() of a `java -version` text.
package com.intellij.util.lang

data class JavaVersion(val feature: Int, val minor: Int, val update: Int) {
  companion object {
    private val VERSION = Regex("""(?:version\s+"?)?(\d+)(?:\.(\d+))?(?:\.(\d+))?""")

    /** "1.8.0_402" gives 8; "17.0.2" gives 17. Throws IllegalArgumentException when no version is found. */
    @JvmStatic
    fun parse(text: String): JavaVersion {
      val match = Regex("""version\s+"([^"]+)"""").find(text)?.groupValues?.get(1)?.let { VERSION.find(it) }
                  ?: VERSION.find(text.trim())?.takeIf { it.range.first == 0 }
                  ?: throw IllegalArgumentException(text)
      val numbers = match.groupValues.drop(1).map { it.toIntOrNull() ?: 0 }
      // "1.8.0_402" gets update 0; the IDE gives 402.
      return if (numbers[0] == 1) JavaVersion(numbers[1], 0, numbers[2]) else JavaVersion(numbers[0], numbers[1], numbers[2])
    }
  }
}
