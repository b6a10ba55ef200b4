// Stand-in for the IDE platform's element type: the kind of a token or of a tree node.
package com.intellij.psi.tree

import com.intellij.lang.Language

open class IElementType(val debugName: String, val language: Language?) {
  val index: Short = synchronized(all) { all.add(this); (all.size - 1).toShort() }

  override fun toString(): String = debugName

  companion object {
    private val all = ArrayList<IElementType>()
  }
}
