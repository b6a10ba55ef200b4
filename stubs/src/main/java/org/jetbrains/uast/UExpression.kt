// Stands in for UAST's expression: its constant value, where it has one.
package org.jetbrains.uast

interface UExpression : UElement {
  fun evaluate(): Any?
}
