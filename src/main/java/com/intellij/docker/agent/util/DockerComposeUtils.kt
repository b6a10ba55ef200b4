/*
 * Collects Docker Compose helpers: reading compose metadata from container labels, resolving
 * compose file paths (mapping WSL paths on Windows), running compose commands through a DockerCli,
 * locating compose files on disk, deriving project names, escaping dollar signs and reading
 * services from parsed configurations. Data typically flows from getComposeData, which builds
 * DockerComposeData from labels, to resolveFiles, which turns its config files into Paths through
 * getComposeFilePath. execComposeCommand passes the same files to the CLI as repeated -f
 * arguments. composeConfig calls the CLI twice, first to list profiles and then to print the
 * merged configuration with every profile enabled, which it parses as a V2 configuration.
 */
package com.intellij.docker.agent.util

import com.fasterxml.jackson.module.kotlin.readValue
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.compose.beans.DockerComposeConfiguration
import com.intellij.docker.agent.compose.beans.DockerComposeDeserializer
import com.intellij.docker.agent.compose.beans.DockerComposeServiceBase
import com.intellij.docker.agent.compose.beans.v1.DockerComposeConfigurationV1
import com.intellij.docker.agent.compose.beans.v1.DockerComposeServiceV1
import com.intellij.docker.agent.compose.beans.v2.DockerComposeConfigurationV2
import com.intellij.docker.agent.compose.beans.v2.DockerComposeServiceV2
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.NonNls
import java.io.File
import java.io.FileNotFoundException
import java.io.IOError
import java.io.IOException
import java.io.StringReader
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

fun String.fixApiUrlSchema(): String {
  return when {
    this.startsWith(HTTP_URL_SCHEMA) -> TCP_URL_SCHEMA + this.substring(HTTP_URL_SCHEMA.length)
    this.startsWith(HTTPS_URL_SCHEMA) -> TCP_URL_SCHEMA + this.substring(HTTPS_URL_SCHEMA.length)
    else -> this
  }
}

@ApiStatus.Experimental
fun DockerComposeData.resolveFiles(): Set<Path> {
  // Results go into a set, so two label entries that resolve to the same path collapse into one.
  return configFiles.map { file ->
    val filePath = getComposeFilePath(file, workingDir)
    Paths.get(filePath)
  }.toSet()
}

@ApiStatus.Experimental
suspend fun DockerComposeData.execComposeCommand(cli: DockerCli, vararg args: String) {
  val mainConfigurationFile = configFiles.firstOrNull()
  // The first file is mandatory and must exist, while later files are optional.
  require(mainConfigurationFile != null) { "Compose configuration files list must not be empty" }

  val path = cli.getPath(mainConfigurationFile)
  require(Files.exists(path)) { "Compose configuration file $mainConfigurationFile does not exist" }

  // Extra files that do not exist are silently dropped. setOf keeps insertion order, so the main
  // file stays first and later files keep their order, which matters because compose lets later
  // files override earlier ones.
  val existingConfigurationFiles: Set<String> = setOf(mainConfigurationFile) + configFiles.drop(1).filter { Files.exists(cli.getPath(it)) }
  val fileArgs = existingConfigurationFiles.flatMap { listOf("-f", it) }.toTypedArray()
  // The caller's args follow the -p project option, so they form the compose subcommand and its
  // options.
  cli.execAsync(listOf("compose", *fileArgs, "-p", project, *args)).await()
}

/**
 * Returns null when the project label, the service label or a parseable version label is missing.
 * The Docker version label is tried before the Podman one, and the first that yields a version
 * picks the ComposeVersion subtype.
 */
fun DockerAgentContainer.getComposeData(): DockerComposeData? {
  val composeProject = containerLabels[COMPOSE_PROJECT_LABEL_KEY] ?: return null
  val composeService = containerLabels[COMPOSE_SERVICE_LABEL_KEY] ?: return null
  val composeVersion = listOf(
    DOCKER_COMPOSE_VERSION_LABEL_KEY to ::DockerComposeVersion,
    PODMAN_COMPOSE_VERSION_LABEL_KEY to ::PodmanComposeVersion,
  ).firstNotNullOfOrNull { (label, builder) -> containerLabels[label]?.let { Version.from(it) }?.let(builder) } ?: return null
  // A missing working dir label becomes an empty string instead of null.
  val composeWorkingDir = containerLabels[COMPOSE_WORKING_DIR_LABEL_KEY] ?: ""
  // The config_files label is comma-separated, so "a.yml,b.yml" yields {"a.yml", "b.yml"}.
  val composeFiles: Set<String> = containerLabels[COMPOSE_FILES_LABEL_KEY]?.split(COMMA_REGEX)?.toSet() ?: emptySet()

  // Of the environment_file label only the first comma-separated entry is kept.
  return DockerComposeData(
    composeService,
    composeProject,
    composeWorkingDir,
    composeFiles,
    composeVersion,
    containerLabels[COMPOSE_ENV_FILE_LABEL_KEY]?.split(COMMA_REGEX)?.firstOrNull(),
  )
}

/**
 * Resolves a compose file path taken from the container labels against the working dir;
 * on Windows, WSL `/mnt/<drive>` paths are mapped to Windows drive paths
 */
private fun getComposeFilePath(originPath: String, workingDirPath: String): String =
  when {
    Platform.isWindows() -> when {
      isWindowsAbsolutePath(originPath) -> originPath
      // A WSL mount path such as "/mnt/c/work/a.yml" becomes "C:\work\a.yml". If it cannot be
      // mapped, the original string is kept.
      originPath.startsWith(WSL_MNT_ROOT) -> getWindowsPath(originPath) ?: originPath
      else -> (workingDirPath + File.separatorChar + originPath).toSystemDependentName()
    }
    // On other platforms absolute paths pass through, and relative ones are joined to the working
    // dir with forward slashes.
    File(originPath).isAbsolute -> originPath
    else -> (workingDirPath + File.separatorChar + originPath).toSystemIndependentName()
  }

private fun getWindowsPath(wslPath: String): String? {
  // WSL first drive letter position
  val disk = 5

  // Index 5 is the first character after "/mnt/". It must be a single letter followed by '/' or
  // the end of the string, so "/mnt/c" gives "C:" while "/mnt/cd/x" returns null.
  if (disk < wslPath.length && wslPath[disk].isLetter() && (disk + 1 >= wslPath.length || wslPath[disk + 1] == '/')) {
    return "${wslPath[disk].uppercaseChar()}:" + wslPath.substring(disk + 1).replace('/', File.separatorChar).replace('\\', File.separatorChar)
  }
  return null
}

/**
 * Podman compose versions are always treated as writing the config_files label.
 */
fun ComposeVersion.isComposeFilesLabelSupported(): Boolean = when (this) {
  // com.docker.compose.project.config_files is available since docker compose 1.25.0
  is DockerComposeVersion -> version.isComposeFilesLabelSupported()
  is PodmanComposeVersion -> true
}

/**
 * True only when the version compares at or above 1.25.0.
 */
fun Version.isComposeFilesLabelSupported(): Boolean = this >= Version(1, 25, 0)

const val COMPOSE_SERVICE_LABEL_KEY = "com.docker.compose.service"

const val COMPOSE_PROJECT_LABEL_KEY = "com.docker.compose.project"

const val COMPOSE_FILES_LABEL_KEY = "com.docker.compose.project.config_files"

const val COMPOSE_WORKING_DIR_LABEL_KEY = "com.docker.compose.project.working_dir"

const val COMPOSE_ENV_FILE_LABEL_KEY = "com.docker.compose.project.environment_file"

const val DOCKER_COMPOSE_VERSION_LABEL_KEY = "com.docker.compose.version"

const val PODMAN_COMPOSE_VERSION_LABEL_KEY = "io.podman.compose.version"

private const val HTTP_URL_SCHEMA = "http://"

private const val HTTPS_URL_SCHEMA = "https://"

private const val TCP_URL_SCHEMA = "tcp://"

private val COMMA_REGEX = Regex(",")

private const val WSL_MNT_ROOT = "/mnt/"

@Contract("null -> null; !null -> !null")
fun escapeDollarSigns(string: String?): String? {
  // Each $ is doubled so compose does not interpolate it, for example "a$b" becomes "a$$b".
  return string?.replace(Regex("\\$"), "\\$\\$")
}

@Contract("null -> null; !null -> !null")
fun escapeDollarSigns(envs: Map<String, String>?): Map<String, String>? {
  // Keys and values are both escaped, and LinkedHashMap keeps the entry order. The !! cannot fail
  // because non-null input gives non-null output.
  return envs?.entries?.associateTo(LinkedHashMap()) { (k, v) -> escapeDollarSigns(k)!! to escapeDollarSigns(v)!! }
}

@Contract("null -> null; !null -> !null")
fun escapeDollarSigns(command: Array<String>?): Array<String>? {
  return command?.map { escapeDollarSigns(it)!! }?.toTypedArray()
}

val DOCKER_COMPOSE_SUPPORTED_FILENAMES = listOf("docker-compose.yml", "docker-compose.yaml")

@NonNls
private val DOCKER_COMPOSE_OVERRIDE_FILENAME = "docker-compose.override.yml"

@NonNls
private val DEFAULT_DOCKER_COMPOSE_PROJECT_NAME = "default"

@NonNls
const val COMPOSE_PROJECT_NAME_ENV_VAR = "COMPOSE_PROJECT_NAME"

@Throws(FileNotFoundException::class)
fun findDockerComposeConfigurationFiles(configurationPathNames: List<String>): List<Path> {
  // If the first entry is a directory, the remaining entries are ignored and the directory lookup
  // decides the files.
  require(configurationPathNames.isNotEmpty()) { "Configuration path name list must not be empty" }

  val mainConfigurationPathname = configurationPathNames[0]
  return if (Files.isDirectory(Paths.get(mainConfigurationPathname))) {
    findDockerComposeConfigurationFiles(mainConfigurationPathname)
  }
  else {
    // In the file case the main path is kept even if it does not exist, and later paths are kept
    // only if they exist.
    sequenceOf(Paths.get(mainConfigurationPathname))
      .plus(configurationPathNames.asSequence().drop(1).map { Paths.get(it) }.filter { Files.exists(it) })
      .toList()
  }
}

@Throws(FileNotFoundException::class)
fun findDockerComposeConfigurationFiles(configurationPathname: String): List<Path> {
  val path = Paths.get(configurationPathname)
  if (Files.isDirectory(path)) {
    val configurationPath = findDockerComposeConfigurationPath(path)
    val overrideConfiguration = configurationPath.resolveSibling(DOCKER_COMPOSE_OVERRIDE_FILENAME)
    // The override file is added only beside the chosen configuration and only when it is a
    // regular file, placed second so it overrides the first.
    return if (Files.isRegularFile(overrideConfiguration)) listOf(configurationPath, overrideConfiguration)
    else listOf(configurationPath)
  }
  else if (Files.isRegularFile(path)) {
    return listOf(path)
  }
  else {
    // Any other path, such as a missing one, raises FileNotFoundException.
    throw FileNotFoundException("Neither folder nor file \"$path\" exists")
  }
}

@Throws(FileNotFoundException::class)
private fun findDockerComposeConfigurationPath(folder: Path) = DOCKER_COMPOSE_SUPPORTED_FILENAMES
  .firstNotNullOfOrNull { filename ->
    val configurationPath = folder.resolve(filename)
    if (Files.isRegularFile(configurationPath)) configurationPath else null
  }
  ?: throw FileNotFoundException("""
      Can't find a suitable configuration file in this directory. 
      Supported filenames: ${DOCKER_COMPOSE_SUPPORTED_FILENAMES.joinToString(", ")}
    """.trimIndent())

fun getDockerComposeProjectName(composeFilePath: Path): String {
  // Uses the name of the file's directory, so "/home/u/app/docker-compose.yml" gives "app".
  // "default" is used when there is no parent or no name.
  return composeFilePath.toAbsolutePath().parent?.fileName?.toString() ?: DEFAULT_DOCKER_COMPOSE_PROJECT_NAME
}

fun getDockerComposeDefaultWorkDir(configurationFilePaths: List<Path>): Path? {
  return configurationFilePaths.firstOrNull()?.run {
    // If toAbsolutePath throws IOError, the path is used as given. Its parent may then be null for
    // a bare file name.
    try {
      toAbsolutePath()
    }
    catch (_: IOError) {
      this
    }
  }?.parent
}

fun getEffectiveDockerComposeProjectName(projectName: String?,
                                         configurationFilePaths: List<Path>,
                                         envs: Map<String, String>?): String? {
  return getEffectiveDockerComposeProjectName(
    projectName,
    getDockerComposeDefaultWorkDir(configurationFilePaths),
    envs
  )
}

fun getEffectiveDockerComposeProjectName(projectName: String?,
                                         workDir: Path?,
                                         envs: Map<String, String>?): String? {
  // Precedence is the explicit name, then the COMPOSE_PROJECT_NAME variable, then the last segment
  // of the work dir. Null is returned when all three are absent.
  if (projectName != null) {
    return projectName
  }
  return envs?.get(COMPOSE_PROJECT_NAME_ENV_VAR)
         ?: workDir?.fileName?.toString()
}

fun isDockerComposeNamedVolumeBind(bindPath: String): Boolean {
  // Strips spaces and control characters, meaning every char at or below ' ', from both ends.
  val path = bindPath.trim { it <= ' ' }
  if (path.isEmpty()) {
    return false
  }
  // A bind counts as a named volume unless it is a Windows absolute path or starts with "/", "~"
  // or ".". For example "data" gives true, while "./data" and "C:\data" on Windows give false.
  return when {
    isWindowsAbsolutePath(path) -> false
    else -> !(path.startsWith("/") || path.startsWith("~") || path.startsWith("."))
  }
}

/**
 * Always false off Windows.
 */
private fun isWindowsAbsolutePath(path: String): Boolean = Platform.isWindows() && path.isNotEmpty() && File(path).isAbsolute

suspend fun DockerCli.composeConfig(
  files: Collection<String>,
  workingDir: String? = null,
  vararg options: String,
): DockerComposeConfigurationV2 {
  val fileArgs = files.flatMap { listOf("-f", it) }.toTypedArray()
  val args = listOf("compose", *fileArgs, "config", "--profiles")
  // "config --profiles" prints one profile name per line.
  val execProfiles = execAsyncWithResult(args, workDirectory = workingDir).await()
  // A failure here is logged and tolerated, and the second call then runs without profile options.
  val useProfiles = execProfiles.exitCode == 0
  if (!useProfiles) logger<DockerComposeData>().warn(
    "The command $exePath $args returned non-zero exit code " +
    "${execProfiles.exitCode}" + "stderr:\n" + execProfiles.stdErr.joinToString("\n")
  )

  val profilesOption = if (useProfiles) {
    // Each non-blank profile line becomes "--profile name", so services of every profile appear in
    // the merged output.
    execProfiles.stdOut.filter { !it.isBlank() }.flatMap { listOf("--profile", it) }
  }
  else {
    emptyList()
  }

  val execConfig = execAsyncWithResult(listOf("compose", *fileArgs, *profilesOption.toTypedArray(), "config", *options), workDirectory = workingDir).await()
  // Unlike the profile query, a failing config call is fatal and surfaces stderr as an
  // IOException.
  if (execConfig.exitCode != 0) throw IOException(execConfig.stdErr.joinToString("\n"))
  return DockerComposeDeserializer.mapper.readValue<DockerComposeConfigurationV2>(
    StringReader(execConfig.stdOut.joinToString("\n"))
  )
}

fun DockerComposeConfiguration.getServices(): Map<String, DockerComposeServiceBase> {
  // The visitor dispatches on the concrete configuration version and returns that version's
  // services map, typed as the common base.
  return accept(object : DockerComposeConfiguration.Visitor<Map<String, DockerComposeServiceBase>> {
    override fun visit(configuration: DockerComposeConfigurationV1): Map<String, DockerComposeServiceV1> = configuration.services
    override fun visit(configuration: DockerComposeConfigurationV2): Map<String, DockerComposeServiceV2> = configuration.services
  })
}

fun DockerComposeConfiguration.getServiceNames(): Set<String> {
  return getServices().keys
}
