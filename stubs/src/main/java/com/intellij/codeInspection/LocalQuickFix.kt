// Stand-in for the IDE platform's quick fix of a problem.
package com.intellij.codeInspection

interface LocalQuickFix {
  val familyName: String
}
