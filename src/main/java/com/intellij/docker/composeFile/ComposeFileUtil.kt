package com.intellij.docker.composeFile

import com.intellij.docker.agent.util.getEffectiveDockerComposeProjectName
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

object ComposeFileUtil {
  /**
   * matches() needs the whole name to fit and is case-sensitive: compose.yaml, compose-dev.yml and
   * compose.prod.yaml pass, but mycompose.yaml and Compose.yaml do not.
   */
  private val COMPOSE_FILE_NAME = "(docker-)?compose([.-].+)?\\.ya?ml".toRegex()

  /** A compose file by its name (compose.yaml, docker-compose.override.yml…), or a YAML file with top-level services. */
  @JvmStatic
  fun isDockerComposeYamlFile(file: YAMLFile): Boolean =
    COMPOSE_FILE_NAME.matches(file.name) || file.documents.any { (it.topLevelValue as? YAMLMapping)?.getKeyValueByKey("services") != null }

  /**
   * False for an element that has no containing file, or whose file is not YAML.
   */
  @JvmStatic
  fun isFromComposeFile(element: PsiElement): Boolean = (element.containingFile as? YAMLFile)?.let(::isDockerComposeYamlFile) == true

  /** The file's top-level `name`, else the name compose gives the project: its folder's, normalized. */
  @JvmStatic
  fun getComposeProjectName(service: YAMLKeyValue): String? {
    val file = service.containingFile as? YAMLFile ?: return null
    // The first document whose top-level mapping has a scalar name wins; a name given as a mapping
    // or sequence is ignored.
    val name = file.documents.firstNotNullOfOrNull { ((it.topLevelValue as? YAMLMapping)?.getKeyValueByKey("name")?.value as? YAMLScalar)?.textValue }
    // A file with no virtual file, or one that has no local path, gets only its declared name,
    // which may be null.
    val path = file.virtualFile?.toNioPath() ?: return name
    return getEffectiveDockerComposeProjectName(name, listOf(path), null)
  }

  /** The status of the service's containers on the local Docker engine; null without an engine. */
  @JvmStatic
  fun findFirstNotNullComposeStatus(project: Project, projectName: String, serviceName: String): ComposeServiceStatus? {
    // Without a local server, no connection is attempted and the result is null rather than ERROR.
    val server = DockerUtils.getDockerLocalServer() ?: return null
    return runBlockingCancellable {
      // Any failure while connecting or listing containers gives ERROR instead of throwing;
      // runBlockingCancellable blocks the calling thread until the listing ends.
      runCatching {
        DockerUtils.onTemporaryAgentConnection(server.configuration) {
          val containers = obtainContainers().getOrThrow().filter {
            // Containers are matched by the labels compose sets on them, and both the project and
            // the service label must match.
            it.containerLabels["com.docker.compose.project"] == projectName && it.containerLabels["com.docker.compose.service"] == serviceName
          }
          ComposeServiceStatus.of(containers)
        }
      }.getOrElse { ComposeServiceStatus.ERROR }
    }
  }
}
