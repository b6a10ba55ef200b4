package com.intellij.docker.example

import com.intellij.docker.dockerFile.DockerFileLanguage
import com.intellij.docker.dockerFile.DockerFileParserDefinition
import com.intellij.docker.dockerFile.DockerFileType
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.enterHandler.DockerRunCommandEnterHandler
import com.intellij.docker.dockerFile.localCopySourcePaths
import com.intellij.docker.dockerFile.localToTargetCopyMappings
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.dockerFile.utils.findFromCommand
import com.intellij.docker.dockerFile.utils.findImageNodes
import com.intellij.docker.dockerFile.utils.isDockerFileName
import com.intellij.lang.ASTNode
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.SyntaxTraverser
import java.io.File

/** The host's part for Dockerfiles, as the plug-in's descriptor registers it: the file type and the parser. */
fun registerDockerFileLanguage() {
  FileTypeManager.getInstance().registerFileType(DockerFileType.DOCKER_FILE_TYPE, "Dockerfile", "*.Dockerfile", "Dockerfile.*", "Containerfile")
  LanguageParserDefinitions.INSTANCE.register(DockerFileLanguage, DockerFileParserDefinition())
}

fun parseDockerFile(name: String, text: String): DockerPsiFile {
  registerDockerFileLanguage()
  return PsiFileFactory.getInstance(ProjectImpl("example", null)).createFileFromText(name, DockerFileLanguage, text) as DockerPsiFile
}

/** Each node, indented by depth: its element type and text range; tokens with their text, errors with their message. */
fun printTree(node: ASTNode, depth: Int = 0, out: StringBuilder = StringBuilder()): StringBuilder {
  out.append("  ".repeat(depth)).append(node.elementType).append(node.textRange)
  when {
    node.psi is PsiErrorElement -> out.append(" error: ").append((node.psi as PsiErrorElement).errorDescription)
    node.firstChildNode == null -> out.append(" ").append(node.text.replace("\n", "\\n"))
  }
  out.append('\n')
  generateSequence(node.firstChildNode) { it.treeNext }.forEach { printTree(it, depth + 1, out) }
  return out
}

/** Smart Enter before the second word of the first RUN command; the document after the edit, or null when nothing changed. */
fun enterInFirstRun(file: DockerPsiFile): String? {
  val run = SyntaxTraverser.psiTraverser(file).filter(DockerFileRunCommand::class.java).firstOrNull() ?: return null
  val caret = run.text.indexOf(' ', run.firstChild.nextSibling.textRange.endOffset - run.textRange.startOffset) + 1 + run.textRange.startOffset
  val editor = EditorImpl(DocumentImpl(file.text))
  editor.caretModel.moveToOffset(caret)
  DockerRunCommandEnterHandler().preprocessEnter(file, editor, Ref(caret), Ref(0), { null }, null)
  return editor.document.text.takeIf { it != file.text }
}

fun dockerFileExample(args: List<String>) {
  val path = File(args.firstOrNull() ?: error("usage: dockerfile <Dockerfile> [build-arg=value…]"))
  val buildArgs = args.drop(1).associate { it.substringBefore('=') to it.substringAfter('=', "") }
  val file = parseDockerFile(path.name, path.readText())
  print(printTree(file.node))
  println("is a Dockerfile name: ${isDockerFileName(path.name)}")
  for (from in SyntaxTraverser.psiTraverser(file).filter(DockerFileFromCommand::class.java)) {
    val image = from.findImageNodes()
    println("FROM images: ${image.map { it.text }}, found from its first token: ${findFromCommand(image.first().firstChild) === from}")
  }
  println("COPY/ADD sources: ${file.localCopySourcePaths()}")
  println("COPY/ADD mappings: ${file.localToTargetCopyMappings(buildArgs = buildArgs)}")
  println("after Enter in the first RUN line:\n${enterInFirstRun(file) ?: "(unchanged)"}")
}
