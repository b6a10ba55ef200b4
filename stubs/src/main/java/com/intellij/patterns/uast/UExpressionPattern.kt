// Stands in for the IDE's pattern of a UAST expression.
package com.intellij.patterns.uast

import com.intellij.patterns.ObjectPattern
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression

class UExpressionPattern : ObjectPattern<UExpression, UExpressionPattern>(UExpression::class.java) {
  internal fun filter(condition: (UExpression) -> Boolean): UExpressionPattern = with(condition)

  /** The expression is the call's argument at that index. */
  fun callParameter(index: Int, callPattern: UCallExpressionPattern): UExpressionPattern = with { expression ->
    val call = expression.uastParent as? UCallExpression
    call != null && call.valueArguments.getOrNull(index) === expression && callPattern.accepts(call)
  }
}
