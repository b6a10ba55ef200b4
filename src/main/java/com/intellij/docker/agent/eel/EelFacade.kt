package com.intellij.docker.agent.eel

import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelPathBoundDescriptor
import com.intellij.platform.eel.getOrThrow
import com.intellij.platform.eel.isLinux
import com.intellij.platform.eel.isPosix
import com.intellij.platform.eel.isWindows
import com.intellij.platform.eel.EelUserPosixInfo
import com.intellij.platform.eel.fs.CreateTemporaryEntryOptionsBuilder
import com.intellij.platform.eel.fs.createTemporaryFile
import com.intellij.platform.eel.path.EelPath
import java.nio.file.Path

/** Provide convenient access to EelApi API invocation. */
internal class EelFacade(val eelApi: EelApi) : DockerEel.Facade {

  /**
   * Throws if the temporary file cannot be created.
   */
  override suspend fun createTempFile(prefix: String, suffix: String): Path =
    eelApi.fs.createTemporaryFile().prefix(prefix).suffix(suffix).eelIt().getOrThrow().toNioPath()

  override suspend fun createTempDir(prefix: String): Path =
    eelApi.fs.createTemporaryDirectory(CreateTemporaryEntryOptionsBuilder().prefix(prefix).build()).getOrThrow().toNioPath()

  /**
   * Converts the given host-bound path to an absolute path relative to the root path of the current [eelApi] descriptor.
   *
   * This method is applicable only for path-bound POSIX descriptors.
   * For example, it can convert a Windows path provided by the host system into a format suitable for a Linux builder environment.
   */
  override fun toBuildEnvPath(path: String): String {
    val contextPath: Path = Path.of(path)
    val descriptor: EelDescriptor = eelApi.descriptor

    if (descriptor is EelPathBoundDescriptor) {
      val pathBoundDescriptor: EelPathBoundDescriptor = descriptor

      if (pathBoundDescriptor.osFamily.isPosix) {
        // use POSIX for any target PosixFamily builder
        val relativePath: String = pathBoundDescriptor.rootPath.relativize(contextPath).toString().replace('\\', '/')
        // The relative part is resolved against the descriptor's root "/", giving an absolute path
        // in the build environment.
        val containerPath: EelPath = EelPath.parse("/", descriptor).resolve(relativePath)
        return containerPath.toString()
      }
    }

    // Non-path-bound or non-POSIX descriptors get the input path back unchanged.
    return path
  }

  override suspend fun getLinuxUserId(): OsUserID? =
    (eelApi.userInfo as? EelUserPosixInfo)?.takeIf { isLinux() }?.run { OsUserID(uid, gid) }

  override fun isLinux(): Boolean = eelApi.platform.isLinux

  override fun isWindows(): Boolean = eelApi.platform.isWindows

  override val userHome: String get() = eelApi.userInfo.home.toNioPath().toString()
}
