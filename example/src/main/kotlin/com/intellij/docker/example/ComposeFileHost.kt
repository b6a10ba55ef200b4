package com.intellij.docker.example

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.composeFile.ComposeFileRunLineMarkerProvider
import com.intellij.docker.composeFile.DockerImageReferenceType
import com.intellij.docker.composeFile.model.ComposeMetaTypeProvider
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.lang.ASTNode
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UastCallKind
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLScalar
import java.nio.file.Path

/*
 * The host's part for compose files and Java code: what the IDE and its YAML plug-in do around the
 * project's compose-file classes (open the file, run the inspection, ask for completion and markers)
 * and what it hands the Testcontainers contributor (string literals of Java calls, as UAST).
 */

/** Opens the file in a project of its folder, in an editor; its YAML PSI. */
fun openComposeFile(path: Path): YAMLFile {
  // The path is made absolute first, so a bare name such as "x.yml" still has a parent folder for
  // the project.
  val file = VirtualFile(path.toAbsolutePath().normalize())
  val project = ProjectImpl("compose-file", file.toNioPath().parent.toString())
  // Opening the file in an editor makes it an open compose file, which is what the refresher
  // restarts highlighting for.
  FileEditorManager.getInstance(project).openFile(file)
  // The cast throws if the file is not YAML.
  return PsiManager.getInstance(project).findFile(file) as YAMLFile
}

/** The YAML plug-in's inspection: each scalar checked by the type the compose meta-model gives it. */
fun inspectComposeFile(file: YAMLFile): List<ProblemDescriptor> {
  val holder = ProblemsHolder(file)
  for (scalar in PsiTreeUtil.collectElementsOfType(file, YAMLScalar::class.java)) {
    // Scalars that the meta-model gives no type are skipped.
    ComposeMetaTypeProvider.getInstance().getValueMetaType(scalar)?.metaType?.validateValue(scalar, holder)
  }
  return holder.results
}

/** Completion in a value: the lookups of its type. */
fun completeValue(scalar: YAMLScalar): List<LookupElement> {
  val type = ComposeMetaTypeProvider.getInstance().getValueMetaType(scalar)?.metaType ?: return emptyList()
  return type.getValueLookups(scalar, object : CompletionContext {
    override val completionResultSet = CompletionResultSet()
  })
}

/** The values of the file whose type names an image, with their references. */
fun imageReferences(file: YAMLFile): List<PsiReference> = PsiTreeUtil.collectElementsOfType(file, YAMLScalar::class.java).flatMap { scalar ->
  val type = ComposeMetaTypeProvider.getInstance().getValueMetaType(scalar)?.metaType as? DockerImageReferenceType
  // Values whose type is not an image reference contribute no references.
  type?.getReferencesFromValue(scalar)?.toList() ?: emptyList()
}

/** The run markers of the file: the elements that get one, with its info. */
fun runMarkers(file: YAMLFile): List<Pair<PsiElement, RunLineMarkerContributor.Info>> {
  val contributor = ComposeFileRunLineMarkerProvider()
  // Every PSI element is asked, not only leaves, so a marker may sit on any level of the tree.
  return PsiTreeUtil.collectElementsOfType(file, PsiElement::class.java).mapNotNull { element -> contributor.getInfo(element)?.let { element to it } }
}

/** line:column (from 1) of an element. */
fun position(element: PsiElement): String {
  val before = element.containingFile.text.substring(0, element.textRange.startOffset)
  return "${before.count { it == '\n' } + 1}:${before.length - before.lastIndexOf('\n')}"
}

/** A Java call with string-literal arguments, resolved to a method (or constructor) of the class, as UAST. */
class JavaCall(project: Project, override val kind: UastCallKind, private val className: String, override val methodName: String, literals: List<String>) :
  UCallExpression {
  /**
   * The resolved method carries only a name, a parameter count and its class's qualified name.
   */
  private val method = object : PsiMethod {
    override fun getName(): String = methodName
    override fun getParameterCount(): Int = literals.size
    override fun getContainingClass(): PsiClass = object : PsiClass {
      override fun getQualifiedName(): String = className
    }
  }
  /**
   * Each argument's parent is this call.
   */
  override val valueArguments: List<UExpression> = literals.map { StringLiteral(project, it, this) }
  override val sourcePsi: PsiElement? = null
  override val uastParent: UElement? = null

  override fun resolve(): PsiMethod = method
  override fun evaluate(): Any? = null

  override fun toString(): String {
    // A constructor prints as "new PostgreSQLContainer(...)", a method as
    // "DockerImageName.parse(...)".
    val callee = if (kind == UastCallKind.CONSTRUCTOR_CALL) "new " + className.substringAfterLast('.') else className.substringAfterLast('.') + "." + methodName
    // Every argument is a StringLiteral, whose sourcePsi is never null.
    return callee + valueArguments.joinToString(", ", "(", ")") { it.sourcePsi!!.text }
  }
}

/** A string literal argument: its value, its PSI (an injection host with the quoted text). */
class StringLiteral(project: Project, private val value: String, override val uastParent: UElement) : UExpression {
  /**
   * The PSI text keeps the quotes, so "redis:7" is 9 characters and reference ranges count from
   * the opening quote.
   */
  override val sourcePsi: PsiElement = LiteralPsi(project, "\"$value\"")
  /**
   * evaluate gives the value without quotes.
   */
  override fun evaluate(): Any = value
}

private class LiteralPsi(private val project: Project, private val literalText: String) : PsiLanguageInjectionHost {
  override fun getProject(): Project = project
  override fun getNode(): ASTNode? = null
  override fun getParent(): PsiElement? = null
  override fun getChildren(): Array<PsiElement> = PsiElement.EMPTY_ARRAY
  override fun getContainingFile(): PsiFile? = null
  /**
   * The range starts at 0 and spans the quoted text, since the literal sits in no file.
   */
  override fun getTextRange(): TextRange = TextRange.allOf(literalText)
  override fun getText(): String = literalText
  override fun replace(newElement: PsiElement): PsiElement = throw UnsupportedOperationException("the literal is read only")
}
