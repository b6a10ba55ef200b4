package com.intellij.docker.agent.eel

import com.intellij.platform.eel.provider.getEelDescriptor
import com.intellij.platform.eel.provider.toEelApi
import java.nio.file.Path

/**
 * Access to the environment that holds a path: the machine where builds and the docker CLI see it.
 */
object DockerEel {
  interface Facade {
    suspend fun createTempFile(prefix: String, suffix: String): Path
    suspend fun createTempDir(prefix: String): Path
    fun toBuildEnvPath(path: String): String
    suspend fun getLinuxUserId(): OsUserID?
    fun isLinux(): Boolean
    fun isWindows(): Boolean
    val userHome: String
  }

  /**
   * Each call makes a new facade for the environment the path belongs to.
   */
  suspend fun getFacade(path: Path): Facade = EelFacade(path.getEelDescriptor().toEelApi())
}

/** This path as the build environment of its machine names it. */
suspend fun Path.toBuildEnvPath(): String = DockerEel.getFacade(this).toBuildEnvPath(toString())

/**
 * Numeric user and group ids.
 */
data class OsUserID(val uid: Int, val gid: Int)
