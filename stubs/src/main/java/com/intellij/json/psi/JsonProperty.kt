// Stand-in for the JSON plug-in's property PSI: the unquoted name and the value after the colon.
package com.intellij.json.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode

class JsonProperty(node: ASTNode) : ASTWrapperPsiElement(node) {
  /**
   * Escapes stay in the name here; the plug-in unescapes it.
   */
  val name: String get() = children.first().text.removeSurrounding("\"")

  val value: JsonValue? get() = children.getOrNull(1) as? JsonValue
}
