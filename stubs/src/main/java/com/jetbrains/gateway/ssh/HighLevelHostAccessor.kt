// Stand-in for the launcher SSH plug-in's host accessor (com.jetbrains.gateway.ssh.HighLevelHostAccessor): what the
// deploy flow asks of a host. A member a host cannot answer throws UnsupportedOperationException;
// ShellHighLevelHostAccessor answers the file and shell ones through a HostCommandExecutor.
package com.jetbrains.gateway.ssh

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.ssh.deploy.HostFileAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellArgument.RemotePath
import com.jetbrains.gateway.ssh.deploy.TransferProgressTracker
import com.jetbrains.gateway.ssh.util.RecentProjectsData
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.InetAddress
import java.net.URI

interface HighLevelHostAccessor {
  val fileAccessor: HostFileAccessor

  /** Whether the host has what a job needs (a downloader, an unarchiver); [missing] names what it lacks. */
  class DependencyCheckResult(val missing: String?)

  /**
   * The plug-in's interface leaves these members abstract, but in this stub each one has a body,
   * so an implementation compiles even when it overrides only some of them.
   */
  suspend fun getAvailableSpace(resolvedPath: RemotePath): Long = unsupported()
  suspend fun expandArchive(pathToArchive: RemotePath, destinationDir: RemotePath, timeoutMs: Long): Unit = unsupported()
  suspend fun isPathPresentOnRemote(path: RemotePath, dirOrFile: FileSystemItem): Boolean = unsupported()
  suspend fun listFilesAndDirsOnRemote(path: RemotePath?, excludePattern: String?, maxDepth: Int, dirOrFile: FileSystemItem): List<FileEntry> = unsupported()
  suspend fun createPathOnRemote(path: RemotePath, dirOrFile: FileSystemItem): Unit = unsupported()
  suspend fun removePathOnRemote(path: RemotePath, recursive: Boolean, force: Boolean): Unit = unsupported()
  suspend fun realpath(path: RemotePath): RemotePath = unsupported()
  suspend fun getHostIdeStatus(pathToIde: RemotePath, pathToProject: RemotePath, trace: Boolean): UnattendedHostStatus = unsupported()
  suspend fun killHostIde(pathToIde: RemotePath, pathToProject: RemotePath): Unit = unsupported()
  suspend fun isBackendHostProcessAlive(remoteProjectPath: RemotePath): Boolean = unsupported()
  suspend fun isBackendStatusProcessAlive(remoteProjectPath: RemotePath): Boolean = unsupported()
  suspend fun getJstackDump(remoteIdePath: RemotePath, pathToProject: RemotePath): String = unsupported()
  suspend fun getProductCode(remoteIdePath: RemotePath): String = unsupported()
  suspend fun getInstalledIDEs(useTty: Boolean): List<InstalledIdeUIEx> = unsupported()
  suspend fun getInstalledIDEsWithProjects(useTty: Boolean): List<InstalledIdeWithProjects> = unsupported()
  suspend fun removeIde(idePath: RemotePath, linkToIde: String?): Unit = unsupported()
  suspend fun getRecentProjects(): List<UnattendedHostStatus> = unsupported()
  suspend fun getRecentProjectsData(useTty: Boolean): RecentProjectsData = unsupported()
  suspend fun removeRecentProject(projectPath: RemotePath, productCode: String): Unit = unsupported()
  suspend fun getOpenedProjects(useTty: Boolean): List<UnattendedHostStatus> = unsupported()
  suspend fun getEnv(): String = unsupported()
  suspend fun getBackendPid(pathToIde: RemotePath, pathToProject: RemotePath): Long = unsupported()
  suspend fun checkFileLockingSupport(): String = unsupported()
  suspend fun getAvailableMemory(): Long = unsupported()
  suspend fun getCPUCount(): Long = unsupported()
  suspend fun canDownload(): DependencyCheckResult = unsupported()
  suspend fun canUnarchive(archivePath: RemotePath): DependencyCheckResult = unsupported()
  suspend fun guessOs(): DeployTargetOS = unsupported()
  suspend fun getContentLength(downloadLink: URI): Long = unsupported()
  suspend fun downloadFile(progressIndicator: ProgressIndicator, downloadLink: URI, downloadLocation: RemotePath,
                           tracker: TransferProgressTracker, timeoutMs: Long): Unit = unsupported()
  suspend fun readFile(path: RemotePath): List<String> = unsupported()
  suspend fun isPidAlive(pid: Int): Boolean = unsupported()
  suspend fun getHomeDir(): RemotePath = unsupported()
  fun makeRemotePath(vararg path: ShellArgument): RemotePath = unsupported()
  suspend fun getSha256(path: RemotePath): String? = unsupported()
  suspend fun invalidateCaches(pathToIde: RemotePath, projectPath: RemotePath): String? = unsupported()
  suspend fun invalidateCachesSupport(pathToIde: RemotePath): Boolean = unsupported()
  suspend fun getLogsDir(productCode: String, remoteProjectPath: RemotePath): RemotePath = unsupported()
  suspend fun getCommonLogsDir(pathToIde: RemotePath): RemotePath = unsupported()
  suspend fun getDefaultDistDir(): RemotePath = unsupported()
  suspend fun startHostIdeInBackgroundAndDetach(lifetime: Lifetime, pathToIde: RemotePath, pathToProject: RemotePath,
                                                logsDir: RemotePath, linkToProject: RemotePath?): Unit = unsupported()
  suspend fun backendShutdown(pathToIde: RemotePath, pathToProject: RemotePath): Unit = unsupported()
  suspend fun selfcheck(): WorkerCheckResult = unsupported()
  suspend fun getCachePath(): RemotePath = unsupported()
  suspend fun getConfigPath(): RemotePath = unsupported()
  suspend fun symlink(from: RemotePath, to: RemotePath): Unit = unsupported()
  suspend fun testPortForwarding(forwardPort: suspend (Lifetime, InetAddress, Int) -> Int): Boolean = unsupported()
}

private fun unsupported(): Nothing = throw UnsupportedOperationException("Not answered by this host")
