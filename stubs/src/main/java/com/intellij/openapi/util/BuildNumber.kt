// Stand-in for the IDE's build number (com.intellij.openapi.util.BuildNumber): `<product code>-<number>.<number>…`.
package com.intellij.openapi.util

data class BuildNumber(val productCode: String, val components: List<Int>) {
  fun asStringWithoutProductCode(): String = components.joinToString(".")

  companion object {
    @JvmStatic
    fun fromStringOrNull(text: String): BuildNumber? {
      val code = text.substringBefore('-', "")
      val components = text.substringAfter('-').split('.').map { it.toIntOrNull() ?: return null }
      return BuildNumber(code, components)
    }
  }
}
