// Stand-in for the IDE's build number (com.intellij.openapi.util.BuildNumber): `<product code>-<number>.<number>…`.
package com.intellij.openapi.util

data class BuildNumber(val productCode: String, val components: List<Int>) {
  fun asStringWithoutProductCode(): String = components.joinToString(".")

  companion object {
    @JvmStatic
    fun fromStringOrNull(text: String): BuildNumber? {
      val code = text.substringBefore('-', "")
      // Unlike the IDE, this gives null for SNAPSHOT parts.
      val components = text.substringAfter('-').split('.').map { it.toIntOrNull() ?: return null }
      return BuildNumber(code, components)
    }

    /** A build number without a product code (`243.1`) given [productCode]; null when it is not a build number. */
    @JvmStatic
    fun fromStringWithProductCode(text: String, productCode: String): BuildNumber? =
      fromStringOrNull(text)?.let { if (it.productCode.isEmpty()) it.copy(productCode = productCode) else it }
  }
}
