package com.intellij.docker.image

import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.utils.DockerUtils
import com.intellij.lang.ASTNode
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference

/**
 * A reference from a text naming an image (a compose `image:` value, a Testcontainers image name) to
 * that image on the local Docker engine; it resolves to null when the engine has no such image.
 */
class DockerImagePsiReference private constructor(
  private val element: PsiElement,
  val repoTag: DockerRepoTag,
  private val range: TextRange,
) : PsiReference {
  override fun getElement(): PsiElement = element
  override fun getRangeInElement(): TextRange = range
  /**
   * This is also the text looked up in resolve, so changing it changes what resolves.
   */
  override fun getCanonicalText(): String = repoTag.getFullyQualifiedReference(true)

  override fun resolve(): PsiElement? {
    // With no local server, the reference stays unresolved.
    val server = DockerUtils.getDockerLocalServer() ?: return null
    val image = runBlockingCancellable {
      runCatching {
        // runCatching turns any connection or lookup failure into null, so an unreachable engine
        // reads as an unknown image.
        DockerUtils.onTemporaryAgentConnection(server.configuration) { findImageByIdOrTag(canonicalText).getOrNull() }
      }.getOrNull()
    } ?: return null
    // A new element is made on each resolve, from the image data as read now.
    return ImageElement(element.project, image)
  }

  /** The image a reference resolves to: its id and tags. */
  class ImageElement(private val project: Project, val image: DockerAgentImage) : PsiElement {
    override fun getProject(): Project = project
    /**
     * The image is not in any file, so it has no node, parent, file or range.
     */
    override fun getNode(): ASTNode? = null
    override fun getParent(): PsiElement? = null
    override fun getChildren(): Array<PsiElement> = PsiElement.EMPTY_ARRAY
    override fun getContainingFile(): PsiFile? = null
    override fun getTextRange(): TextRange? = null
    /**
     * For example, id "abc" with tags "app:1" and "app:2" gives "abc app:1 app:2".
     */
    override fun getText(): String = "${image.imageId} ${image.imageRepoTags.joinToString(" ")}"
    /**
     * No text stands behind the image, so there is nothing to replace.
     */
    override fun replace(newElement: PsiElement): PsiElement = throw UnsupportedOperationException("an image is not text")
  }

  companion object {
    @JvmStatic
    fun createDockerImagePsiReference(element: PsiElement, repoTag: DockerRepoTag, range: TextRange): DockerImagePsiReference =
      DockerImagePsiReference(element, repoTag, range)

    /** The range is the repository in the element's text, else the text inside its quotes. */
    @JvmStatic
    fun createDockerImagePsiReference(element: PsiElement, repoTag: DockerRepoTag): DockerImagePsiReference {
      val text = element.text
      // Only the first occurrence is taken when the repository appears more than once.
      val start = text.indexOf(repoTag.qualifiedRepository)
      val range = when {
        // For example, text "\"myrepo/app:1\"" with repository "myrepo/app" gives start 1 and
        // range (1, 11).
        start >= 0 -> TextRange(start, start + repoTag.qualifiedRepository.length)
        // The length check keeps a lone quote from counting as both the opening and the closing
        // quote; "\"x\"" gives (1, 2).
        text.length >= 2 && text.first() == '"' && text.last() == '"' -> TextRange(1, text.length - 1)
        else -> TextRange.allOf(text)
      }
      return DockerImagePsiReference(element, repoTag, range)
    }
  }
}
