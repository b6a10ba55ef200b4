package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFileOrUrl
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileNameChain
import com.intellij.docker.dockerFile.parser.psi.DockerFileParametersInJsonForm
import com.intellij.docker.dockerFile.parser.psi.DockerFilePathSegment
import com.intellij.docker.dockerFile.parser.psi.DockerFileStringLiteral
import com.intellij.docker.dockerFile.parser.psi.DockerFileWorkdirCommand
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCompositeElement
import com.intellij.docker.dockerFile.parser.psi.DockerPsiVariableReference
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser.psiTraverser
import com.intellij.psi.util.PsiTreeUtil
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.sequences.Sequence
import kotlin.sequences.sequence
import org.jetbrains.annotations.ApiStatus

/**
 * Extracts paths of files and folders to be copied from COPY and ADD commands. The returned paths
 * are the ones that appear on the left operands of COPY and ADD. Commands containing errors or
 * having a `--from` option are skipped.
 *
 * Note that this method does not perform any SDK action. It is solely based on psi interpretation.
 */
fun DockerPsiFile.localCopySourcePaths(): List<String> =
  copyCommands.flatMap { command ->
    when {
      // Commands with parse errors are skipped, since their operands cannot be split reliably into
      // sources and destination.
      PsiTreeUtil.hasErrorElements(command) -> emptySequence()

      // A --from option copies from another stage or image, not the local build context, so these
      // sources are not local paths.
      command.hasFromOption() -> emptySequence()

      else -> {
        val json = command.parametersInJsonForm
        when {
          json != null -> json.extractPathsToCopyFromJson()
          else -> command.fileOrUrlList.extractPathsToCopyFromFileArgs()
        }
      }
    }
  }

/**
 * Extracts source and target paths of files and folders referenced by COPY and ADD commands,
 * including those defined with JSON parameters.
 *
 * Note that this method does not perform any SDK action. It is solely based on psi interpretation.
 *
 * ## Variable Substitution
 *
 * Variable substitution happens before paths are extracted. It is based on the special logic in
 * [resolveVariableNames]. Notice that:
 * * multi-stage builds are supported
 * * env and arg variables are resolved
 * * variables are resolved both for the values and the definitions (nice trick)
 *
 * ## Example
 *
 * ```
 * COPY src.txt dst.txt
 * COPY ["src1.txt", "src2.txt", "dst"]
 * ```
 *
 * The result will be:
 * ```
 * [("src.txt", "{WORKDIR}/dst.txt"), ("src1.txt", "{WORKDIR}/dst"), ("src2.txt", "{WORKDIR}/dst")].
 * ```
 */
@ApiStatus.Experimental
fun DockerPsiFile.localToTargetCopyMappings(
  targetStage: String? = null,
  buildArgs: Map<String, String> = emptyMap()
): List<Pair<String, String>> {
  val globalArgContext = globalArgContext(buildArgs)
  val stage = createPathMappings(targetStage, buildArgs, globalArgContext)

  // Only the mappings are returned; the final build context of the stage is discarded.
  return stage.second
}

private fun DockerPsiFile.createPathMappings(targetStage: String?,
                                             buildArgs: Map<String, String>,
                                             globalArgContext: Map<String, String>): Pair<DockerBuildContext, List<Pair<String, String>>> {
  var workingDir = "/"
  val contextArgs = mutableMapOf<String, String>()
  val contextEnv = mutableMapOf<String, String>()
  val result = mutableListOf<Pair<String, String>>()

  // With no matching FROM, the result is an empty context at "/" and no mappings; an unknown
  // target stage yields nothing rather than failing.
  val fromCommand = fromCommand(targetStage) ?: return DockerBuildContext(workingDir,
                                                                          contextArgs,
                                                                          contextEnv) to result
  val resolveName = fromCommand.nameChainList.resolveName(globalArgContext)
  // The base image name is looked up as a stage name. If it names an earlier stage, that stage is
  // processed first so its WORKDIR, ARG and ENV values and its copy mappings carry into this one,
  // e.g. "FROM build AS final" starts from the state left by stage "build".
  val previousStage = fromCommand(resolveName)
  if (previousStage != null && previousStage !== fromCommand) {
    // Recursion follows FROM chains; a stage whose base resolves to its own name is taken as an
    // image and not followed.
    val (context, prevPathMapping) = createPathMappings(resolveName, buildArgs, globalArgContext)
    workingDir = context.workingDir
    contextArgs.putAll(context.contextArgs)
    contextEnv.putAll(context.contextEnv)
    result.addAll(prevPathMapping)
  }
  // collect the whole information on paths, traversing the hierarchy
  fromCommand.pathMappingCommands
    .filter { command -> !PsiTreeUtil.hasErrorElements(command) }
    .forEach { command ->
      when (command) {
        is DockerFileAddOrCopyCommand -> command.copyMapping(result, workingDir, contextArgs, contextEnv)
        is DockerFileWorkdirCommand -> workingDir = workingDirMapping(command, workingDir, contextArgs, contextEnv)
        is DockerFileArgCommand -> argMapping(command, buildArgs, contextEnv, contextArgs)
        is DockerFileEnvCommand -> envMapping(command, contextArgs, contextEnv)
      }
    }

  return DockerBuildContext(workingDir, contextArgs, contextEnv) to result
}

private fun DockerFileAddOrCopyCommand.copyMapping(result: MutableList<Pair<String, String>>,
                                                   workingDir: String,
                                                   contextArgs: Map<String, String>,
                                                   contextEnv: Map<String, String>) {
  // Copies from another stage are not mapped from the local context, so they add nothing.
  if (hasFromOption()) return

  val json = parametersInJsonForm
  if (json != null) {
    // The last JSON literal is the destination; every earlier one is a source mapped to it.
    val dst = json.stringLiteralList.lastOrNull() ?: return
    val target = dst.extractPathFromLiteral(contextArgs, contextEnv)
    val copyTarget = target.resolveWorkingDirectory(workingDir)

    json.extractPathsToCopyFromJson(contextArgs, contextEnv)
      .forEach {
        result.add(it to copyTarget)
      }
  }
  else {
    // The last operand is the destination; a command with one operand maps nothing, because
    // extractPathsToCopyFromFileArgs needs at least two.
    val dst = fileOrUrlList.lastOrNull() ?: return
    val target = dst.resolveVariableNames(contextArgs, contextEnv)
    val copyTarget = target.resolveWorkingDirectory(workingDir)

    fileOrUrlList.extractPathsToCopyFromFileArgs(contextArgs, contextEnv)
      .forEach {
        result.add(it to copyTarget)
      }
  }
}

fun DockerPsiCompositeElement.resolveVariableNames(
  contextArgs: Map<String, String>,
  contextEnv: Map<String, String>
): String =
  psiTraverser()
    .children(this)
    .joinToString("") {
      when (it) {
        is DockerPsiVariableReference -> {
          // ENV values shadow ARG values of the same name; an unknown variable becomes the empty
          // string.
          val varName = it.referencedName?.text ?: ""
          contextEnv[varName]
          ?: contextArgs[varName].orEmpty()
        }
        is DockerFileStringLiteral ->
          it.extractPathFromLiteral(contextArgs, contextEnv)

        is DockerFilePathSegment ->
          it.resolveVariableNames(contextArgs, contextEnv)

        else -> it.text
      }
    }

/**
 * Absolute targets are kept as given. Relative ones are joined to the working directory, and a
 * trailing slash is put back because Path drops it: "dst/" under "/app" gives "/app/dst/", which
 * still marks a directory target.
 */
private fun String.resolveWorkingDirectory(workingDir: String): String =
  if (Path.of(this).isAbsolute) this
  else {
    val resolve = Path.of(workingDir)
      .resolve(this)
    val pathTarget = resolve
      .invariantSeparatorsPathString

    if (endsWith("/")) "$pathTarget/"
    else pathTarget
  }

/**
 * Finds the target FROM command
 */
private fun DockerPsiFile.fromCommand(targetStage: String?): DockerFileFromCommand? =
  if (targetStage != null) {
    // Only an exact match on the declared stage name counts; the first FROM with that name wins.
    psiTraverser(this)
      .find {
        (it as? DockerFileFromCommand)
          ?.fromStageDeclaration
          ?.declaredName
          ?.text == targetStage
      } as? DockerFileFromCommand
  } else {
    // Without a target stage the last FROM is used, matching the stage a plain build produces.
    // last() throws on a file with no FROM at all.
    psiTraverser(this)
      .filter(DockerFileFromCommand::class.java)
      .last()
  }

private val DockerPsiCommand.pathMappingCommands: Sequence<DockerPsiCommand>
  get() = sequence {
    // the commands following this one up to the next FROM
    var current: PsiElement? = nextSibling
    // Siblings are walked in order and stop at the next FROM, so only commands of this stage are
    // yielded, in source order, which lets later commands see WORKDIR, ARG and ENV set by earlier
    // ones.
    while (current != null && current !is DockerFileFromCommand) {
      if (current is DockerPsiCommand) yield(current)
      current = current.nextSibling
    }
  }

private val DockerPsiFile.copyCommands: Iterable<DockerFileAddOrCopyCommand>
  get() = psiTraverser(this)
    .filter(DockerFileAddOrCopyCommand::class.java)

private fun DockerPsiFile.globalArgContext(buildArgs: Map<String, String>): Map<String, String> {
  val contextArgs = mutableMapOf<String, String>()

  // Only ARGs before the first FROM form the global context; they are used solely to resolve stage
  // names in FROM lines.
  psiTraverser(this)
    .takeWhile { it !is DockerFileFromCommand }
    .filterIsInstance<DockerFileArgCommand>()
    .forEach { arg ->
      argMapping(arg, buildArgs, mapOf(), contextArgs)
    }

  return contextArgs
}

private fun workingDirMapping(command: DockerFileWorkdirCommand,
                              workingDir: String,
                              contextArgs: Map<String, String>,
                              contextEnv: Map<String, String>): String {
  // A relative WORKDIR is resolved against the previous one and canonicalised, so "/app" then
  // "../lib" gives "/lib". first() throws if the command has no argument.
  val dir = Path.of(workingDir)
    .resolve(command.fileOrUrlList.first().resolveVariableNames(contextArgs, contextEnv))

  return NioPathUtil.toCanonicalPath(dir)
}

private fun argMapping(command: DockerFileArgCommand,
                       buildArgs: Map<String, String>,
                       contextEnv: Map<String, String>,
                       contextArgs: MutableMap<String, String>) {
  val argDeclaration = command.argDeclaration
  if (argDeclaration != null) {
    val argName = argDeclaration.declaredName.text

    // The case is when DockerFileArgsCommands are in key=value format. The syntax is one argument per ARG instruction.
    val value = buildArgs[argName]
                ?: argDeclaration.anyValue?.resolveVariableNames(contextArgs, contextEnv)
                ?: ""

    contextArgs[argName] = value
  }
}

private fun envMapping(command: DockerFileEnvCommand,
                       contextArgs: Map<String, String>,
                       contextEnv: MutableMap<String, String>) {
  // Values are resolved against the environment as it was before this command, so a key cannot
  // refer to another key set in the same ENV line. A key repeated in one command keeps its last
  // value.
  val declarations =

    command.envRegularDeclarationList.associate { declaration ->
      val opName = declaration.declaredName.text
      val arg = declaration.regularValue?.resolveVariableNames(contextArgs, contextEnv) ?: ""

      opName to arg
    }

  declarations.forEach { (k, v) -> contextEnv[k] = v }
}

private fun DockerFileAddOrCopyCommand.hasFromOption(): Boolean =
  regularOptionList.any { it.optionName?.textMatches("from") == true }

private fun List<DockerFileNameChain>.resolveName(environmentArgs: Map<String, String>): String =
  joinToString("") { chain -> chain.resolveVariableNames(environmentArgs, mapOf()) }

private fun DockerFileParametersInJsonForm.extractPathsToCopyFromJson(
  contextArgs: Map<String, String> = mapOf(),
  contextEnv: Map<String, String> = mapOf()
): Sequence<String> {
  val literals = stringLiteralList
  // At least one source and one destination are needed; fewer literals yield no paths.
  return if (literals.size < 2) emptySequence()
  else {
    literals
      .asSequence()

      // exclude the last element; each other element is a path to copy
      .take(literals.size - 1)
      .mapNotNull {
        it.extractPathFromLiteral(contextArgs, contextEnv)
      }
  }
}

private fun DockerFileStringLiteral.extractPathFromLiteral(contextArgs: Map<String, String>,
                                                           contextEnv: Map<String, String>): String {
  var result = ""

  psiTraverser()
    .children(this)
    .forEach {
      result +=
        when {
          (it.node.elementType === DockerTokenTypes.QUOTE) -> ""
          // Same precedence as in resolveVariableNames: ENV first, then ARG, then empty.
          it is DockerPsiVariableReference -> {
            var varName = it.referencedName?.text ?: ""
            contextEnv[varName]
            ?: contextArgs[varName].orEmpty()
          }
          else -> StringUtil.unescapeStringCharacters(it.text)
        }
    }

  return result
}

private fun List<DockerFileFileOrUrl>.extractPathsToCopyFromFileArgs(
  contextArgs: Map<String, String> = mapOf(),
  contextEnv: Map<String, String> = mapOf()
): Sequence<String> =
  if (size < 2) emptySequence()
  else {
    // Every operand except the last is a source; variables are substituted using the current
    // context.
    asSequence()
      .take(size - 1)
      .map { it.resolveVariableNames(contextArgs, contextEnv) }
  }
