// Stand-in for the IDE platform's file element type: the type of a file's root node.
package com.intellij.psi.tree

import com.intellij.lang.Language

open class IFileElementType(debugName: String, language: Language) : IElementType(debugName, language) {
  constructor(language: Language) : this("FILE", language)
}
