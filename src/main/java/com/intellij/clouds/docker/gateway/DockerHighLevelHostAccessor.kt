/*
 * Wraps another HighLevelHostAccessor and forwards nearly every call to it unchanged, keeping no
 * state beyond the two constructor references. Two methods behave differently.
 * archiveAndDownloadDir is not an override and pulls a directory through the executor's own file
 * accessor. startHostIdeInBackgroundAndDetach runs the backend script through the executor when
 * the devcontainer reports a backend port, and otherwise hands the launch to the delegate. Status,
 * kill and shutdown calls go to the delegate whichever branch started the backend.
 */
package com.intellij.clouds.docker.gateway

import com.intellij.clouds.docker.gateway.executor.DevcontainerCommandExecutor
import com.intellij.clouds.docker.gateway.utils.getPathString
import com.intellij.docker.agent.devcontainers.backendPort
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.ssh.DeployTargetOS
import com.jetbrains.gateway.ssh.FileEntry
import com.jetbrains.gateway.ssh.FileSystemItem
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.InstalledIdeUIEx
import com.jetbrains.gateway.ssh.InstalledIdeWithProjects
import com.jetbrains.gateway.ssh.WorkerCheckResult
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.HostFileAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellArgument.RemotePath
import com.jetbrains.gateway.ssh.deploy.ShellFacade.CompressionType
import com.jetbrains.gateway.ssh.deploy.TransferProgressTracker
import com.jetbrains.gateway.ssh.util.RecentProjectsData
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.annotations.ApiStatus
import java.io.OutputStream
import java.net.InetAddress
import java.net.URI

@ApiStatus.Internal
class DockerHighLevelHostAccessor(
  internal val executor: DevcontainerCommandExecutor,
  private val delegate: HighLevelHostAccessor,
) : HighLevelHostAccessor {
  /**
   * This is the delegate's accessor, not executor.fileAccessor. File operations through this
   * property and through archiveAndDownloadDir can therefore go through different accessors.
   */
  override val fileAccessor: HostFileAccessor
    get() = delegate.fileAccessor

  /**
   * From here down to getLogsDir each override returns the delegate's result and lets its
   * exceptions pass through untouched, with no checks or conversion.
   */
  override suspend fun getAvailableSpace(resolvedPath: ShellArgument.RemotePath): Long {
    return delegate.getAvailableSpace(resolvedPath)
  }

  override suspend fun expandArchive(
    pathToArchive: ShellArgument.RemotePath,
    destinationDir: ShellArgument.RemotePath,
    timeoutMs: Long,
  ) {
    return delegate.expandArchive(pathToArchive, destinationDir, timeoutMs)
  }

  override suspend fun isPathPresentOnRemote(
    path: ShellArgument.RemotePath,
    dirOrFile: FileSystemItem,
  ): Boolean {
    return delegate.isPathPresentOnRemote(path, dirOrFile)
  }

  override suspend fun listFilesAndDirsOnRemote(
    path: ShellArgument.RemotePath?,
    excludePattern: String?,
    maxDepth: Int,
    dirOrFile: FileSystemItem,
  ): List<FileEntry> {
    return delegate.listFilesAndDirsOnRemote(path, excludePattern, maxDepth, dirOrFile)
  }

  override suspend fun createPathOnRemote(
    path: ShellArgument.RemotePath,
    dirOrFile: FileSystemItem,
  ) {
    delegate.createPathOnRemote(path, dirOrFile)
  }

  override suspend fun removePathOnRemote(
    path: ShellArgument.RemotePath,
    recursive: Boolean,
    force: Boolean,
  ) {
    delegate.removePathOnRemote(path, recursive, force)
  }

  override suspend fun realpath(path: ShellArgument.RemotePath): ShellArgument.RemotePath {
    return delegate.realpath(path)
  }

  override suspend fun getHostIdeStatus(
    pathToIde: ShellArgument.RemotePath,
    pathToProject: ShellArgument.RemotePath,
    trace: Boolean,
  ): UnattendedHostStatus {
    return delegate.getHostIdeStatus(pathToIde, pathToProject, trace)
  }

  /**
   * Killing always goes through the delegate, even for a backend launched through the executor
   * branch of startHostIdeInBackgroundAndDetach.
   */
  override suspend fun killHostIde(pathToIde: RemotePath, pathToProject: RemotePath) {
    return delegate.killHostIde(pathToIde, pathToProject)
  }

  /**
   * Liveness checks are answered by the delegate alone, whichever path started the process.
   */
  override suspend fun isBackendHostProcessAlive(remoteProjectPath: RemotePath): Boolean {
    return delegate.isBackendHostProcessAlive(remoteProjectPath)
  }

  override suspend fun isBackendStatusProcessAlive(remoteProjectPath: RemotePath): Boolean {
    return delegate.isBackendStatusProcessAlive(remoteProjectPath)
  }

  override suspend fun getJstackDump(remoteIdePath: RemotePath, pathToProject: RemotePath): String {
    return delegate.getJstackDump(remoteIdePath, pathToProject)
  }

  override suspend fun getProductCode(remoteIdePath: ShellArgument.RemotePath): String {
    return delegate.getProductCode(remoteIdePath)
  }

  override suspend fun getInstalledIDEs(useTty: Boolean): List<InstalledIdeUIEx> {
    return delegate.getInstalledIDEs(useTty)
  }

  override suspend fun getInstalledIDEsWithProjects(useTty: Boolean): List<InstalledIdeWithProjects> {
    return delegate.getInstalledIDEsWithProjects(useTty)
  }

  override suspend fun removeIde(idePath: RemotePath, linkToIde: String?) {
    return delegate.removeIde(idePath, linkToIde)
  }

  override suspend fun getRecentProjects(): List<UnattendedHostStatus> {
    return delegate.getRecentProjects()
  }

  override suspend fun getRecentProjectsData(useTty: Boolean): RecentProjectsData {
    return delegate.getRecentProjectsData(useTty)
  }

  override suspend fun removeRecentProject(projectPath: ShellArgument.RemotePath, productCode: String) {
    return delegate.removeRecentProject(projectPath, productCode)
  }

  override suspend fun getOpenedProjects(useTty: Boolean): List<UnattendedHostStatus> {
    return delegate.getOpenedProjects(useTty)
  }

  override suspend fun getEnv(): String {
    return delegate.getEnv()
  }

  override suspend fun getBackendPid(pathToIde: RemotePath, pathToProject: RemotePath): Long {
    return delegate.getBackendPid(pathToIde, pathToProject)
  }

  override suspend fun checkFileLockingSupport(): String {
    return delegate.checkFileLockingSupport()
  }

  override suspend fun getAvailableMemory(): Long {
    return delegate.getAvailableMemory()
  }

  override suspend fun getCPUCount(): Long {
    return delegate.getCPUCount()
  }

  override suspend fun canDownload(): HighLevelHostAccessor.DependencyCheckResult {
    return delegate.canDownload()
  }

  override suspend fun canUnarchive(archivePath: ShellArgument.RemotePath): HighLevelHostAccessor.DependencyCheckResult {
    return delegate.canUnarchive(archivePath)
  }

  override suspend fun guessOs(): DeployTargetOS {
    return delegate.guessOs()
  }

  override suspend fun getContentLength(downloadLink: URI): Long {
    return delegate.getContentLength(downloadLink)
  }

  override suspend fun downloadFile(
    progressIndicator: ProgressIndicator,
    downloadLink: URI,
    downloadLocation: ShellArgument.RemotePath,
    tracker: TransferProgressTracker,
    timeoutMs: Long,
  ) {
    return delegate.downloadFile(progressIndicator, downloadLink, downloadLocation, tracker, timeoutMs)
  }

  override suspend fun readFile(path: ShellArgument.RemotePath): List<String> {
    return delegate.readFile(path)
  }

  override suspend fun isPidAlive(pid: Int): Boolean {
    return delegate.isPidAlive(pid)
  }

  override suspend fun getHomeDir(): ShellArgument.RemotePath {
    return delegate.getHomeDir()
  }

  /**
   * The only non-suspending forward; the spread operator is needed to pass the vararg array on as
   * separate arguments.
   */
  override fun makeRemotePath(vararg path: ShellArgument): ShellArgument.RemotePath {
    return delegate.makeRemotePath(*path)
  }

  override suspend fun getSha256(path: ShellArgument.RemotePath): String? {
    return delegate.getSha256(path)
  }

  override suspend fun invalidateCaches(
    pathToIde: ShellArgument.RemotePath,
    projectPath: ShellArgument.RemotePath,
  ): String? {
    return delegate.invalidateCaches(pathToIde, projectPath)
  }

  override suspend fun invalidateCachesSupport(pathToIde: ShellArgument.RemotePath): Boolean {
    return delegate.invalidateCachesSupport(pathToIde)
  }

  /**
   * The returned path is the kind of value archiveAndDownloadDir expects as logsDir, though that
   * method reads it through the executor rather than the delegate.
   */
  override suspend fun getLogsDir(productCode: String, remoteProjectPath: RemotePath): RemotePath {
    return delegate.getLogsDir(productCode, remoteProjectPath)
  }

  /**
   * The logs directory is streamed through executor's file accessor rather than delegate, as the
   * container's plain tar archive of it; the progress indicator is not used.
   */
  suspend fun archiveAndDownloadDir(progress: ProgressIndicator, logsDir: RemotePath, output: OutputStream): CompressionType {
    // The remote path is turned into a plain string with getPathString before the call, and the
    // bytes are written straight into output.
    executor.fileAccessor.downloadFileToLocalStream(
      logsDir.getPathString(),
      output, null
    )
    // This fixed Tar value tells the caller how to unpack output; nothing here inspects what was
    // actually written.
    return CompressionType.Tar
  }

  /**
   * The remaining overrides also forward to the delegate, apart from the backend launch just
   * below.
   */
  override suspend fun getCommonLogsDir(pathToIde: RemotePath): RemotePath {
    return delegate.getCommonLogsDir(pathToIde)
  }

  override suspend fun getDefaultDistDir(): RemotePath {
    return delegate.getDefaultDistDir()
  }

  override suspend fun startHostIdeInBackgroundAndDetach(
    lifetime: Lifetime,
    pathToIde: RemotePath,
    pathToProject: RemotePath,
    logsDir: RemotePath,
    linkToProject: RemotePath?,
  ) {
    // A null port sends the whole launch to the delegate; any non-null value, including zero,
    // takes the executor branch.
    val backendPort = executor.devcontainer.backendPort

    if (backendPort != null) {
      val commands = buildList {
        // The script path is built with the RemotePath division operator, so it stays a RemotePath
        // argument rather than plain text.
        add(pathToIde / "bin" / "remote-dev-server.sh")
        add(ShellArgument.PlainText("run"))
        add(pathToProject)
        linkToProject?.let { add(it) }
        add(ShellArgument.PlainText("-l"))
        add(ShellArgument.PlainText("0.0.0.0"))
        add(ShellArgument.PlainText("-p"))
        // The port is interpolated into a string because ShellArgument.PlainText takes text, not a
        // number.
        add(ShellArgument.PlainText("${backendPort}"))
      }

      (executor as HostCommandExecutor).executeCommand(lifetime, *commands.toTypedArray())
    } else {
      // All five arguments go to the delegate unchanged, so this path behaves exactly like the
      // wrapped accessor.
      delegate.startHostIdeInBackgroundAndDetach(lifetime, pathToIde, pathToProject, logsDir, linkToProject)
    }
  }

  /**
   * Shutdown always goes to the delegate, even when the executor started the backend.
   */
  override suspend fun backendShutdown(pathToIde: RemotePath, pathToProject: RemotePath) {
    return delegate.backendShutdown(pathToIde, pathToProject)
  }

  override suspend fun selfcheck(): WorkerCheckResult {
    return delegate.selfcheck()
  }

  override suspend fun getCachePath(): ShellArgument.RemotePath {
    return delegate.getCachePath()
  }

  override suspend fun getConfigPath(): RemotePath {
    return delegate.getConfigPath()
  }

  override suspend fun symlink(
    from: ShellArgument.RemotePath,
    to: ShellArgument.RemotePath,
  ) {
    return delegate.symlink(from, to)
  }

  /**
   * The port-forwarding callback is handed to the delegate as is; this class adds no forwarding of
   * its own.
   */
  override suspend fun testPortForwarding(forwardPort: suspend (Lifetime, InetAddress, Int) -> Int): Boolean {
    return delegate.testPortForwarding(forwardPort)
  }
}
