/*
 * Builds a devcontainer from sources that sit in a Docker volume cloned from git. A short-lived
 * helper container with that volume mounted is used to copy devcontainer model files into a local
 * temp directory. One model is then picked, or a template is written and copied into the volume.
 * Its build context is extracted, labels are added to the config, and the initialize command runs.
 * The result is a hash plus a build context whose cleanup deletes the temp directory. The lateinit
 * fields are set in provideInitialBuildContext, which must run before any helper-container, copy
 * or path-resolving call.
 */
package com.intellij.docker.agent.devcontainers.buildStrategy

import com.github.dockerjava.api.exception.NotFoundException
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.asMount
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.DevcontainerPaths
import com.intellij.docker.agent.devcontainers.appendLabels
import com.intellij.docker.agent.devcontainers.execute
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerMessagesPrinter
import com.intellij.docker.agent.terminal.pipe.executeWithTtyInfoIfPossible
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy.GitData.Companion.computeProjectName
import com.intellij.docker.agent.util.getParentPath
import com.intellij.docker.agent.util.systemIndependentPathString
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.agent.util.tarEntries
import com.intellij.docker.agent.util.toClientMount
import com.intellij.docker.agent.util.toJson
import com.intellij.docker.agent.util.toSystemIndependentName
import com.intellij.docker.agent.util.untar
import com.intellij.docker.agent.util.warn
import com.intellij.docker.agent.util.withTemporaryContainer
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.coroutineContext
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.name
import kotlin.io.path.readText
import kotlin.io.path.walk
import kotlin.time.measureTime
import kotlin.time.measureTimedValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@ApiStatus.Experimental
internal class BuildDevcontainerFromRemoteDataWithSourcesFromGit(
  internal val agent: DockerAgent,
  sourcesProvider: BuildDevcontainerWithSourcesFromGit.GitRepoSourcesProvider,
  private val modelFileSelector: ModelFileSelector,
  gitData: DevcontainerBuildStrategy.GitData,
  private val templateProvider: DevcontainerBuildStrategy.TemplateProvider?,
  private val helperContainerTag: String,
  defaultRemoteDir: String
) : BuildDevcontainerWithSourcesFromGit(agent, gitData, sourcesProvider, defaultRemoteDir) {

  /**
   * Set in provideInitialBuildContext; reading any of these lateinit fields earlier throws
   * UninitializedPropertyAccessException.
   */
  internal lateinit var tempDir: Path
  private lateinit var projectDir: Path
  private lateinit var sourcesVolume: DockerAgentVolume
  /**
   * Used both as the local subfolder under tempDir and as the mount point /projectName inside the
   * helper container, so local and in-container paths line up.
   */
  internal val projectName: String = gitData.computeProjectName()


  override suspend fun provideInitialBuildContext(): Pair<String, DevcontainerBuildStrategy.BuildContext> {
    // Building cannot proceed without the sources volume, so its absence is a hard error.
    sourcesVolume = getSourcesVolume() ?: error("Cannot find volume with sources for build")
    tempDir = withContext(Dispatchers.IO) {
      Files.createTempDirectory(sourcesVolume.volume.name)
    }
    // projectDir mirrors the volume root locally, so a path relative to projectDir is also the
    // path inside the volume.
    projectDir = tempDir.resolve(projectName)

    DockerMessagesPrinter.getMessagesPrinter(coroutineContext)?.printInfo(DockerAgentBundle.message("BuildDevcontainerWithGitModelExtractor.create.temp.dir", tempDir.toString()))

    val (modelFiles, modelFilesExtractionTime) = measureTimedValue { extractModelFilesFromVolume() }
    logger.info("Model files extraction time: $modelFilesExtractionTime")
    // The template branch is taken only when the volume yielded no parseable model files and a
    // template provider exists.
    val modelFile = if (modelFiles.isNotEmpty() || templateProvider == null) {
      val modelFile = modelFileSelector.select(modelFiles)
      val time = measureTime {
        executeWithTtyInfoIfPossible(
          DockerAgentBundle.message("BuildDevcontainerFromRemoteDataWithSourcesFromGit.extracting.context.from.volume.progress")) {
          extractBuildContextFolderFromVolume(modelFile.model, modelFile.localPath)
        }
      }
      logger.info("Context extraction time: $time")
      modelFile
    } else {
      val devcontainerFolderPath = templateProvider.createTemplateDirectories(projectDir.resolve(".devcontainer"))
        ?: error("The template gave no devcontainer.json")
      // The check makes sure the generated json sits directly in a .devcontainer folder, so that
      // folder can be copied into the volume under the same name.
      val templateDir = devcontainerFolderPath.parent!!
      check(templateDir.name == ".devcontainer")
      copyFileToVolume(templateDir, ".devcontainer")
      val jsonConfig = DevcontainerJsonModel.fromString(devcontainerFolderPath.readText())
      // With the absolute json path, resolveRemotePath yields ".devcontainer/devcontainer.json",
      // the path relative to the volume root.
      ModelFile(resolveRemotePath(devcontainerFolderPath.toString(), devcontainerFolderPath), devcontainerFolderPath, jsonConfig)
    }

    val (modelFileRemotePath, modelFileLocalPath, configModel) = modelFile
    val baseConfig = gitAwareConfigPreparation(projectDir, configModel, sourcesVolume)
    // The labels record the git source with the chosen model path, and where the json lies
    // relative to the workspace folder.
    val config = baseConfig.appendLabels(
      "com.intellij.devcontainer.remote.source" to gitData.copy(modelPath = modelFileRemotePath).toJson(),
      "com.intellij.devcontainer.json.path" to resolveRemoteModelPath(modelFileLocalPath, baseConfig.devcontainerJsonModel.workspaceFolder!!),
    )
    // The initialize command runs with projectDir as its working directory, before the returned
    // build proceeds.
    configModel.initializeCommand?.let { initializeCommand ->
      initializeCommand.execute(agent, projectDir.toString())
    }

    // The hash uses gitData with modelPath replaced, so different model files in one repository
    // produce different hashes.
    return (BuildDevcontainerWithSourcesFromGit.hashFrom(gitData.copy(modelPath = modelFileRemotePath)) to DevcontainerBuildStrategy.BuildContext(
      sourcesPath = DevcontainerPaths.computeSourcesMountPath(modelFileLocalPath) ?: projectDir,
      workingDir = modelFileLocalPath.parent,
      config = config
    ) {
      val printer = DockerMessagesPrinter.getMessagesPrinter(coroutineContext)
      printer?.printInfo(DockerAgentBundle.message("BuildDevcontainerWithGitModelExtractor.cleanup", tempDir.toString()))

      // A failed deletion is shown as a warning and logged, not rethrown, so cleanup never fails
      // the build.
      safeCatching(BuildDevcontainerFromRemoteDataWithSourcesFromGitDeleteTempDir(this@BuildDevcontainerFromRemoteDataWithSourcesFromGit)).onFailure { e ->
        e.message?.let { printer?.printWarning(it) }
        logger.warn(e.message)
      }
    })
  }

  // Runs the block in a temporary container with the sources volume mounted read-only at /<projectName>
  internal suspend fun <T> withHelperContainer(block: suspend DockerAgentContainer.() -> T): T {
    // Each call starts a fresh container; sourcesVolume must already be initialized.
    return agent.withTemporaryContainer(helperContainerTag, {
      withMounts(listOf(sourcesVolume.asMount("/$projectName", true).toClientMount()))
    }, block)
  }

  private suspend fun extractBuildContextFolderFromVolume(
    model: DevcontainerJsonModel,
    modelFile: Path
  ) {
    withHelperContainer(BuildDevcontainerFromRemoteDataWithSourcesFromGitExtractBuildContexts(model, this, modelFile))
  }

  /**
   * Turns a path seen from the model's folder into one relative to the volume root. Example: for
   * model projectDir/.devcontainer/py/devcontainer.json and path "../Dockerfile", the result is
   * ".devcontainer/Dockerfile". When the resolved path is the project root itself, the empty
   * relative path falls back to ".".
   */
  internal fun resolveRemotePath(path: String, modelFile: Path): String {
    val remoteWorkingDir = projectDir.relativize(modelFile.parent)!!
    // A path that already equals the model's folder relative to projectDir is returned unchanged.
    if (remoteWorkingDir.systemIndependentPathString == path) return path
    val targetPath = projectDir.relativize(modelFile.parent.resolve(path)).normalize()
    return targetPath.systemIndependentPathString.nullize() ?: "."
  }

  internal suspend fun copyFileToVolume(localPath: Path, remotePath: String) {
    withHelperContainer(BuildDevcontainerFromRemoteDataWithSourcesFromGitCopyFileToVolume(localPath, this, remotePath))
  }

  @OptIn(ExperimentalPathApi::class)
  private suspend fun extractModelFilesFromVolume(): List<ModelFile> {
    return withHelperContainer {
      // An explicit modelPath limits extraction to that single file; if it is missing in the
      // volume, the list is empty.
      if (gitData.modelPath != null) {
        return@withHelperContainer listOfNotNull(
          copyFile(remotePath = gitData.modelPath.toSystemIndependentName())
        )
      }
      // Otherwise the .devcontainer folder and a root .devcontainer.json are fetched. Every
      // devcontainer.json at any depth under that folder counts as a candidate.
      val devcontainerFolderPath = copyFile(remotePath = ".devcontainer")
      devcontainerFolderPath?.let { check(it.isDirectory()) }
      val devcontainerJson = copyFile(remotePath = ".devcontainer.json")
      val devcontainerSubFolderJsons = devcontainerFolderPath?.walk()?.filter { it.name == "devcontainer.json" }?.toList() ?: emptyList()
      listOfNotNull(devcontainerJson) + devcontainerSubFolderJsons
    }.mapNotNull { localPath ->
      runCatching {
        val jsonConfig = DevcontainerJsonModel.fromString(localPath.readText())
        ModelFile(resolveRemotePath(localPath.toString(), localPath), localPath, jsonConfig)
      }.onFailure { logger.warn(it) }.getOrNull()
    }
  }

  internal suspend fun DockerAgentContainer.copyFile(remotePath: String): Path? {
    // A regular file already copied locally is reused. Directories are not matched here, so they
    // are always fetched again.
    projectDir.resolve(remotePath).takeIf { it.isRegularFile() }?.nullize()?.let { return it }
    try {
      // The copy archive is rooted at the copied item's own name, so it is unpacked into that
      // item's local parent. Example: "a/b/devcontainer.json" unpacks into projectDir/a/b, and
      // ".devcontainer" unpacks into projectDir.
      val targetLocalRoot = remotePath.toSystemIndependentName().getParentPath().nullize()?.let { projectDir.resolve(it) } ?: projectDir
      val archive = copyArchiveFromContainer(sourceDirPath = "/$projectName/$remotePath").await()
      archive.use {
        BuildDevcontainerFromRemoteDataWithSourcesFromGitTarEntriesWithoutGitDir(it!!.tarEntries).untar(targetLocalRoot)
      }
      return projectDir.resolve(remotePath).nullize()
    }
    catch (e: NotFoundException) {
      return null
    }
  }

  /**
   * remotePath is relative to the volume root, and localPath points into the temp copy.
   */
  data class ModelFile(
    val remotePath: String,
    val localPath: Path,
    val model: DevcontainerJsonModel
  )

  /**
   * Picks one model when the volume holds several candidate configs.
   */
  internal interface ModelFileSelector {
    suspend fun select(files: List<ModelFile>): ModelFile
  }

  companion object {
    internal val logger: Logger = LoggerFactory.getLogger(BuildDevcontainerFromRemoteDataWithSourcesFromGit::class.java)
  }
}
