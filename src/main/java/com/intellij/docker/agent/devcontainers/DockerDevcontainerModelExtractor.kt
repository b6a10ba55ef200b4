/*
 * Fetches devcontainer.json models from a remote git repository without a full clone. A temporary
 * folder is set up as a git repository with sparse checkout, and only the candidate model paths
 * are pulled, shallowly, from the configured branch. Each model found is then parsed, and the env
 * files and compose files it names are added to the same sparse checkout. Every git step goes
 * through Cli.git, which throws on a non-zero exit. The first sparse-checkout call uses "set";
 * later calls use "add", so files fetched earlier stay on disk. Repository paths are reported
 * relative to the temporary folder, in system-independent form.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter.Companion.getMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe.WithTty.Companion.asPipe
import com.intellij.docker.agent.util.composeConfig
import com.intellij.docker.agent.util.getParentPath
import com.intellij.docker.agent.util.systemIndependentPathString
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.agent.util.toSystemIndependentName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import org.slf4j.LoggerFactory
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.coroutines.coroutineContext
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.name
import kotlin.io.path.readText
import kotlin.io.path.walk

@ApiStatus.Internal
class DockerDevcontainerModelExtractor(
  internal val agent: DockerAgent,
  val gitData: DevcontainerBuildStrategy.GitData,
  private val processEnvs: Map<String, String>,
  private val cli: Cli,
) {
  /**
   * Thrown only when no model path was given and no candidate file was found; it carries the
   * temporary folder created for the clone.
   */
  class ModelNotFoundException(val tempDir: Path) : RuntimeException()

  /**
   * Returns one entry per model file, keyed by its repository path and kept in discovery order;
   * each value is the Result from safeCatching around extractModel, so one model failing to parse
   * leaves the other entries intact.
   */
  suspend fun extract(): Map<String, Result<ExtractionResult>> {

    val printer = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)

    printer?.printInfo(DockerAgentBundle.message("DockerDevcontainerModelExtractor.creating.temporary.folder"))
    val tempDir = withContext(Dispatchers.IO) {
      Files.createTempDirectory(DevcontainerPaths.TEMP_DIR_DEVCONTAINERS_PREFIX)
    }
    printer?.printSuccess(DockerAgentBundle.message("DockerDevcontainerModelExtractor.temporary.folder.created", tempDir.toString()))

    // Instead of downloading and then setting the sparse-checkout, first create the sparse-checkout, then download

    printer?.printInfo(DockerAgentBundle.message("DockerDevcontainerModelExtractor.extract.devcontainer.model.from.repository"))
    /**
     * Cli.git splits commands on single spaces, so the branch name and URL must contain no spaces;
     * the local branch starts with the same name as the branch pulled later.
     */
    cli.git("-c init.defaultBranch=${gitData.branch} init", tempDir, processEnvs)
    cli.git("remote add origin ${gitData.url}", tempDir, processEnvs)
    /**
     * Sparse checkout is switched on before any pull, so each later pull writes only the listed
     * paths.
     */
    cli.git("config core.sparsecheckout true", tempDir, processEnvs)

    printer?.asPipe()?.println()


    val modelPath = gitData.modelPath
    /**
     * With no model path, an empty search throws ModelNotFoundException; with a given path, it
     * raises an IllegalStateException through error instead.
     */
    val modelFiles = if (modelPath == null) {
      findDevcontainerModelFiles(tempDir, null).nullize() ?: throw ModelNotFoundException(tempDir)
    }
    else {
      findDevcontainerModelFiles(tempDir, modelPath).nullize() ?: error("Cannot find '$modelPath'")
    }

    printer?.asPipe()?.println()
    printer?.printSuccess(DockerAgentBundle.message("DockerDevcontainerModelExtractor.model.successfully.extracted"))

    return LinkedHashMap<String, Result<ExtractionResult>>().also { result ->
      modelFiles.forEach { modelFile ->
        val workingDir = modelFile.parent
        // The model file path is absolute, so resolving it against its own folder keeps it as is;
        // tempDir/.devcontainer/devcontainer.json becomes the key
        // ".devcontainer/devcontainer.json".
        val remoteModelFilePath = resolveRemotePath(tempDir, workingDir, modelFile.toString())
        result[remoteModelFilePath] = safeCatching {
          extractModel(modelFile, tempDir, workingDir, remoteModelFilePath)
        }
      }
    }
  }

  /**
   * Find the devcontainer json files in the repository.
   * Without a known path, we expect devcontainer json files at one of the following relative paths:
   * - .devcontainer.json
   * - devcontainer.json files anywhere inside .devcontainer
   *
   * If found, make these files available to be consumed by caller.
   *
   * @return All detected devcontainer json files.
   */
  @OptIn(ExperimentalPathApi::class)
  private suspend fun findDevcontainerModelFiles(tempDir: Path, knownPath: String? = null): List<Path> {
    if (knownPath != null) {
      val givenPath = Paths.get(knownPath)

      // When a containing folder is returned, that whole folder is checked out and the given file
      // is then looked up inside it by its relative path.
      val devcontainerFolder = DevcontainerPaths.traverseUpUntilDevcontainerFolder(Paths.get(knownPath))

      if (devcontainerFolder != null) {
        val relativePath = devcontainerFolder.relativize(givenPath)

        val devcontainerPathAsNames = devcontainerFolder.systemIndependentPathString

        val extractedFolder = extractFileFromGitRepo(tempDir, devcontainerPathAsNames, initSparseCheckout = true)

        return if (extractedFolder != null) {
          // Only an existing regular file counts; a directory at the resolved path gives an empty
          // list.
          extractedFolder.resolve(relativePath).takeIf {
            it.exists() && it.isRegularFile()
          }?.let { listOf(it) } ?: emptyList()
        }
        else {
          emptyList()
        }
      }

      // Otherwise only the given path is checked out; if it is missing from the branch, the list
      // is empty.
      return listOfNotNull(
        extractFileFromGitRepo(tempDir, knownPath.toSystemIndependentName(), initSparseCheckout = true)
      )
    }
    else {
      val devcontainerPath = ".devcontainer"
      val devcontainerCandidates = listOf(".devcontainer.json", devcontainerPath)

      // Both candidates are fetched with a single sparse-checkout set and a single pull.
      val candidates: List<Path> = extractFilesFromGitRepo(tempDir, devcontainerCandidates, initSparseCheckout = true)
      val devcontainerDir = candidates.firstOrNull {
        it.isDirectory() && it.name == devcontainerPath
      }
      // The root .devcontainer.json comes first, followed by every file named exactly
      // devcontainer.json at any depth under .devcontainer, in walk order.
      val foundFiles = candidates.filter { !it.isDirectory() }
      val devcontainerJsonFiles = devcontainerDir?.let {
        it.walk().filter { path -> !path.isDirectory() && path.name == "devcontainer.json" }.toList()
      } ?: emptyList()
      return foundFiles + devcontainerJsonFiles
    }
  }

  /**
   * Helper function to download a single file from git repository.
   */
  private suspend fun extractFileFromGitRepo(
    tempDir: Path,
    fileName: String,
    initSparseCheckout: Boolean = false,
  ): Path? {
    return extractFilesFromGitRepo(tempDir, listOf(fileName), initSparseCheckout).firstOrNull()
  }

  /**
   * Helper function to download single files from git repository.
   */
  private suspend fun extractFilesFromGitRepo(tempDir: Path, fileNames: List<String>, initSparseCheckout: Boolean = false): List<Path> {
    // A leading slash anchors each sparse-checkout pattern to the repository root, so "./a.json"
    // and "a.json" both become "/a.json" and a file with that name in a subfolder is not matched.
    val normalizedFileNames = fileNames.map {
      val name = it.removePrefix("./")
      if (name.startsWith("/")) name else "/$name"
    }
    cli.git("sparse-checkout ${if (initSparseCheckout) "set" else "add"} ${normalizedFileNames.joinToString(" ")}", tempDir, processEnvs)
    // Pulls only the latest commit of the branch.
    cli.git("pull --depth=1 origin ${gitData.branch}", tempDir, processEnvs)
    // Existence is checked with the names as given, and names absent from the branch are dropped
    // without error.
    return fileNames.mapNotNull {
      val path = tempDir.resolve(it)
      if (path.exists()) path else null
    }
  }

  /**
   * Parses one model file. The files it names (env files of `runArgs`, compose files) are fetched
   * into the same sparse clone; the build context and the compose services' contexts are given as
   * paths in the repository.
   */
  private suspend fun extractModel(modelFile: Path, tempDir: Path, workingDir: Path, remoteModelFilePath: String): ExtractionResult {
    // Paths in a model are relative to the model's folder, so they are turned into repository
    // paths before being fetched with "add".
    val extractFile: suspend (String) -> Path? = { extractFileFromGitRepo(tempDir, resolveRemotePath(tempDir, workingDir, it)) }
    val model = DevcontainerJsonModel.fromString(modelFile.readText()).normalizeRunArgs(extractFile)
    // An explicit context wins; otherwise the parent of the Dockerfile's repository path is used,
    // and with neither set the result is null.
    val remoteContextDir = model.getEffectiveContext()?.let { resolveRemotePath(tempDir, workingDir, it) }
                           ?: model.getEffectiveDockerfile()?.let { resolveRemotePath(tempDir, workingDir, it).getParentPath() }
    val composeData = model.dockerComposeFiles?.let { files ->
      val remoteFiles = files.map { resolveRemotePath(tempDir, workingDir, it) }
      // Every compose file must exist in the branch, or extracting this model fails.
      val localFiles = remoteFiles.map { extractFileFromGitRepo(tempDir, it) ?: error("Cannot find '$it'") }
      // Not interpolated: the env files the services name are not fetched.
      val services = agent.cliFacade.docker().composeConfig(localFiles.map { it.toString() }, workingDir.toString(), "--no-interpolate").services
      // Only services with a build context are kept, each mapped to that context's repository
      // path.
      ComposeData(remoteFiles, services.mapNotNull { (name, service) ->
        service.build?.context?.let { name to resolveRemotePath(tempDir, workingDir, it) }
      }.toMap())
    }
    return ExtractionResult(remoteModelFilePath, workingDir, model, remoteContextDir, composeData)
  }

  /**
   * For workingDir tempDir/.devcontainer and path "../docker-compose.yml", the relativized
   * ".devcontainer/../docker-compose.yml" normalizes to "docker-compose.yml".
   */
  private fun resolveRemotePath(tempDir: Path, workingDir: Path, path: String): String {
    val remoteWorkingDirPath = tempDir.relativize(workingDir)

    // A path equal to the working folder's own repository path is already in repository form;
    // resolving it again would double it into ".devcontainer/.devcontainer".
    if (remoteWorkingDirPath.systemIndependentPathString == path) {
      return path
    }

    val resolvedPath = tempDir.relativize(workingDir.resolve(path)).normalize()
    return resolvedPath.systemIndependentPathString
  }

  /**
   * workingDir is the model's local folder inside the temporary clone; the string paths are
   * relative to the repository root.
   */
  data class ExtractionResult(
    val remoteModelFilePath: String,
    val workingDir: Path,
    val model: DevcontainerJsonModel,
    val remoteContextDir: String?,
    val composeData: ComposeData?,
  )

  data class ComposeData(
    val files: List<String>,
    val serviceToContextDir: Map<String, String>,
  )

  companion object {
    private val logger = LoggerFactory.getLogger(DockerDevcontainerModelExtractor::class.java)
  }
}

/**
 * Rewrites only the separate-argument form: ["--env-file", ".env", "-p", "80"] keeps every element
 * except ".env", which becomes the local path of the fetched file. If the fetch returns null, the
 * original value stays, and a failing fetch throws out of this function.
 */
internal suspend fun DevcontainerJsonModel.normalizeRunArgs(extractFile: suspend (String) -> Path?): DevcontainerJsonModel =
  runArgs?.nullize().let { runArgs ->
    if (runArgs == null) {
      // When nullize yields null, the model is returned unchanged.
      this
    }
    else {
      copy(
        runArgs = runArgs.foldIndexed(mutableListOf<String>()) { idx, acc, arg ->
          // The value following --env-file is replaced by the extracted file path, if any
          if (idx - 1 >= 0 && runArgs[idx - 1] == "--env-file") {
            acc.add(extractFile(arg)?.toString() ?: arg)
          }
          else {
            acc.add(arg)
          }
          acc
        }
      )
    }
  }


/**
 * Echoes the command, streams stdout and stderr into the same printer pipe, and returns the exit
 * code. Any non-zero code throws, so a normal return always yields 0.
 */
internal suspend fun Cli.git(command: String, workingDir: Path, envs: Map<String, String>): Int {
  val printer = coroutineContext.getMessagesPrinter()
  printer?.printInfo("$exePath $command")
  return withContext(Dispatchers.IO) {
    execAsync(
      args = command.split(" "),
      envs = envs,
      handleOutput = { message: String ->
        printer?.asPipe()?.print(message)
      },
      handleError = { message: String ->
        printer?.asPipe()?.print(message)
      },
      workDirectory = workingDir.toString(),
      resultProducer = { it }
    ).await().also { r ->
      if (r != 0) {
        throw RuntimeException(DockerAgentBundle.message("DockerDevcontainerModelExtractor.process.failed.with.non.zero.exit.code", r))
      }
    }
  }
}
