/*
 * Holds fixed in-container cache, data and config paths under one root, plus helpers that find the
 * .devcontainer folder in a host path and prepare that root in the agent container.
 * computeSourcesMountPath picks the host directory to mount from a config path. The mkdir helper
 * has to run before the chmod helper.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommandAsRoot

import java.nio.file.Path

import kotlin.io.path.name

object DevcontainerPaths {
  private const val DEVCONTAINERS_XDG_CACHE = "/.jbdevcontainer"
  private const val DEVCONTAINERS_XDG_CONFIG = "$DEVCONTAINERS_XDG_CACHE/config"

  /**
   * The config home equals DEVCONTAINERS_XDG_CONFIG, so HOST_CONFIG_PATH lies inside it.
   */
  val XDG_ENVS: Map<String, String> = mapOf(
    "XDG_CACHE_HOME" to DEVCONTAINERS_XDG_CACHE,
    "XDG_DATA_HOME" to "$DEVCONTAINERS_XDG_CACHE/data",
    "XDG_CONFIG_HOME" to DEVCONTAINERS_XDG_CONFIG
  )

  const val HOST_CONFIG_PATH = "$DEVCONTAINERS_XDG_CONFIG/JetBrains/host-config.json"
  const val DIST_DIR = "$DEVCONTAINERS_XDG_CACHE/JetBrains/RemoteDev/dist"

  /** Prefix of the host's temporary folders that devcontainer files are fetched into. */
  const val TEMP_DIR_DEVCONTAINERS_PREFIX = "jb_devcontainer_"

  /**
   * E.g. /w/p/.devcontainer/devcontainer.json climbs to /w/p/.devcontainer and returns /w/p;
   * /w/p/.devcontainer.json returns /w/p directly.
   */
  fun computeSourcesMountPath(from: Path): Path? {
    val normalizedSourcesPath = from.normalize()

    // This is a plain text prefix test, so any relative path beginning with these characters
    // yields null.
    if (normalizedSourcesPath.toString().startsWith(".devcontainer")) {
      return null
    }

    if (from.name == ".devcontainer.json") return from.parent

    val devcontainerDirPath = traverseUpUntilDevcontainerFolder(from)
    if (devcontainerDirPath?.parent != null) return devcontainerDirPath.parent

    // Fall back to the parent directory unless it is the .devcontainer folder itself
    val parent = from.parent
    if (parent == null || parent.name == ".devcontainer") return null
    return parent
  }

  fun traverseUpUntilDevcontainerFolder(from: Path): Path? {
    // The check starts at from itself and returns null when no ancestor has that name.
    return generateSequence(from) { it.parent }.firstOrNull { it.name == ".devcontainer" }
  }

  suspend fun Devcontainer.createDefaultDevcontainerDirs() {
    agentContainer.execCommandAsRoot("mkdir", "-p", DEVCONTAINERS_XDG_CACHE)
      .awaitAndThrowExceptionOnError()
  }

  suspend fun Devcontainer.provideFullAccessToDevcontainerDirs() {
    // chmod -R only changes entries that exist when it runs.
    agentContainer.execCommandAsRoot("chmod", "-R", "777", DEVCONTAINERS_XDG_CACHE)
      .awaitAndThrowExceptionOnError()
  }
}
