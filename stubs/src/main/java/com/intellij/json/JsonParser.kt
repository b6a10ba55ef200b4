// Stand-in for the JSON plug-in's parser: objects, arrays, properties and literal values.
package com.intellij.json

import com.intellij.json.JsonElementTypes as T
import com.intellij.lang.ASTNode
import com.intellij.lang.PsiBuilder
import com.intellij.lang.PsiParser
import com.intellij.psi.tree.IElementType

/**
 * Property names must be double-quoted strings, and after an error unexpected tokens are skipped
 * one at a time; the plug-in's parser also accepts single-quoted and bare property names.
 */
class JsonParser : PsiParser {
  override fun parse(root: IElementType, builder: PsiBuilder): ASTNode {
    val file = builder.mark()
    while (!builder.eof()) {
      if (!value(builder)) {
        builder.error("JSON value expected")
        builder.advanceLexer()
      }
    }
    file.done(root)
    return builder.treeBuilt
  }

  private fun value(builder: PsiBuilder): Boolean {
    val marker = builder.mark()
    when (builder.tokenType) {
      T.L_CURLY -> list(builder, T.R_CURLY) { property(it) }.also { marker.done(T.OBJECT) }
      T.L_BRACKET -> list(builder, T.R_BRACKET) { value(it) }.also { marker.done(T.ARRAY) }
      T.DOUBLE_QUOTED_STRING, T.LITERAL -> { builder.advanceLexer(); marker.done(T.VALUE) }
      else -> { marker.drop(); return false }
    }
    return true
  }

  /** `{` or `[`, the items separated by commas, the closing token. */
  private fun list(builder: PsiBuilder, close: IElementType, item: (PsiBuilder) -> Boolean) {
    builder.advanceLexer()
    while (!builder.eof() && builder.tokenType != close) {
      if (!item(builder)) {
        builder.error("Unexpected token")
        builder.advanceLexer()
      }
      else if (builder.tokenType == T.COMMA) builder.advanceLexer()
      else if (builder.tokenType != close) builder.error("',' expected")
    }
    if (builder.tokenType == close) builder.advanceLexer() else builder.error("'${close.debugName}' expected")
  }

  private fun property(builder: PsiBuilder): Boolean {
    if (builder.tokenType != T.DOUBLE_QUOTED_STRING) return false
    val marker = builder.mark()
    value(builder)
    if (builder.tokenType == T.COLON) {
      builder.advanceLexer()
      if (!value(builder)) builder.error("JSON value expected")
    }
    else builder.error("':' expected")
    marker.done(T.PROPERTY)
    return true
  }
}
