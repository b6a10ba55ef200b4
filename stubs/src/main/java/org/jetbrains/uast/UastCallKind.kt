// Stands in for UAST's call kinds.
package org.jetbrains.uast

class UastCallKind private constructor(val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmField val METHOD_CALL = UastCallKind("method_call")
    @JvmField val CONSTRUCTOR_CALL = UastCallKind("constructor_call")
  }
}
