/*
 * Tells the platform how to turn Dockerfile text into a tree: DockerFileLexer makes the tokens,
 * DockerFileGeneratedParser builds nodes under the FILE root, each composite node gets its PSI
 * class from the token-type factory, and the root becomes a DockerPsiFile.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.lexer.DockerFileLexer
import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.docker.dockerFile.parser.DockerFileGeneratedParser
import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet

/** Joins the Dockerfile lexer, the generated parser and the Dockerfile PSI. */
class DockerFileParserDefinition : ParserDefinition {
  override fun createLexer(project: Project?) = DockerFileLexer()
  override fun createParser(project: Project?) = DockerFileGeneratedParser()
  override fun getFileNodeType() = FILE
  /**
   * Only the lexer's COMMENT token counts as a comment; the ESCAPE directive token is not in this
   * set.
   */
  override fun getCommentTokens(): TokenSet = TokenSet.create(DockerTokenTypes.COMMENT)
  /**
   * Throws AssertionError for any element type the factory has no entry for.
   */
  override fun createElement(node: ASTNode) = DockerTokenTypes.Factory.createElement(node)
  override fun createFile(viewProvider: FileViewProvider) = DockerPsiFile(viewProvider)

  companion object {
    @JvmField val FILE = IFileElementType(DockerFileLanguage)
  }
}
