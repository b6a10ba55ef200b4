// Stand-in for the JSON plug-in's parser definition: joins its lexer, parser and PSI.
package com.intellij.json

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonValue
import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet

/**
 * Arrays, strings and literals all become a plain JsonValue, where the plug-in gives each its own
 * PSI class such as JsonArray.
 */
class JsonParserDefinition : ParserDefinition {
  override fun createLexer(project: Project?) = JsonLexer()
  override fun createParser(project: Project?) = JsonParser()
  override fun getFileNodeType(): IFileElementType = FILE
  override fun getCommentTokens(): TokenSet = TokenSet.create(JsonElementTypes.LINE_COMMENT, JsonElementTypes.BLOCK_COMMENT)

  override fun createElement(node: ASTNode): PsiElement = when (node.elementType) {
    JsonElementTypes.OBJECT -> JsonObject(node)
    JsonElementTypes.PROPERTY -> JsonProperty(node)
    else -> JsonValue(node)
  }

  override fun createFile(viewProvider: FileViewProvider): PsiFile = JsonFile(viewProvider)

  companion object {
    private val FILE = IFileElementType(JsonLanguage)
  }
}
