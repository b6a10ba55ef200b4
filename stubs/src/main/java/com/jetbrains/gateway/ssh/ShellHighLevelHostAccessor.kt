// Stand-in for the launcher SSH plug-in's host accessor over a command runner: answers the file and shell questions of
// HighLevelHostAccessor with POSIX commands (df, tar, test, find, mkdir, rm, realpath, cat, sha256sum) run through
// [executor] on the host it reaches. A command that fails is an IllegalStateException with its error output.
package com.jetbrains.gateway.ssh

import com.intellij.execution.process.ProcessOutput
import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor
import com.jetbrains.gateway.ssh.deploy.HostFileAccessor
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import com.jetbrains.gateway.ssh.deploy.ShellArgument.PlainText
import com.jetbrains.gateway.ssh.deploy.ShellArgument.RemotePath
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.withTimeout

class ShellHighLevelHostAccessor(private val executor: HostCommandExecutor, override val fileAccessor: HostFileAccessor) : HighLevelHostAccessor {
  private suspend fun run(vararg command: Any): ProcessOutput {
    val arguments = command.map { it as? ShellArgument ?: PlainText(it.toString()) }
    val output = executor.executeCommand(Lifetime.Eternal, *arguments.toTypedArray()).await()
    check(output.exitCode == 0) { "${arguments.joinToString(" ") { (it as? PlainText)?.text ?: it.toString() }}: exit code ${output.exitCode} ${output.stderr}".trim() }
    return output
  }

  private fun String.toRemotePath(): RemotePath = RemotePath(trim().split("/"))

  private fun FileSystemItem.flag(): String = if (this == FileSystemItem.DIRECTORY) "d" else "f"

  override suspend fun getAvailableSpace(resolvedPath: RemotePath): Long =
    run("df", "-Pk", resolvedPath).stdout.lines()[1].trim().split(Regex("\\s+"))[3].toLong() * 1024

  override suspend fun expandArchive(pathToArchive: RemotePath, destinationDir: RemotePath, timeoutMs: Long) = withTimeout(timeoutMs) {
    run("mkdir", "-p", destinationDir)
    run("tar", if (pathToArchive.toString().endsWith("gz")) "-xzf" else "-xf", pathToArchive, "-C", destinationDir)
    Unit
  }

  override suspend fun isPathPresentOnRemote(path: RemotePath, dirOrFile: FileSystemItem): Boolean =
    executor.executeCommand(Lifetime.Eternal, PlainText("test"), PlainText("-${dirOrFile.flag()}"), path).await().exitCode == 0

  override suspend fun listFilesAndDirsOnRemote(path: RemotePath?, excludePattern: String?, maxDepth: Int, dirOrFile: FileSystemItem): List<FileEntry> {
    val exclude = excludePattern?.let { listOf("!", "-name", it) }.orEmpty()
    val command = listOf("find", path ?: getHomeDir(), "-mindepth", "1", "-maxdepth", maxDepth, "-type", dirOrFile.flag()) + exclude
    return run(*command.toTypedArray()).stdout.lines().filter { it.isNotBlank() }.sorted().map { FileEntry(it, dirOrFile) }
  }

  override suspend fun createPathOnRemote(path: RemotePath, dirOrFile: FileSystemItem) {
    if (dirOrFile == FileSystemItem.DIRECTORY) run("mkdir", "-p", path) else run("touch", path)
  }

  override suspend fun removePathOnRemote(path: RemotePath, recursive: Boolean, force: Boolean) {
    run(*(listOf("rm") + listOfNotNull("-r".takeIf { recursive }, "-f".takeIf { force }) + path).toTypedArray())
  }

  override suspend fun realpath(path: RemotePath): RemotePath = run("realpath", path).stdout.toRemotePath()

  override suspend fun readFile(path: RemotePath): List<String> = run("cat", path).stdout.lines()

  override suspend fun getHomeDir(): RemotePath = run("sh", "-c", "echo \$HOME").stdout.toRemotePath()

  override fun makeRemotePath(vararg path: ShellArgument): RemotePath =
    RemotePath(path.flatMap { if (it is RemotePath) it.parts else (it as PlainText).text.split("/") })

  override suspend fun getSha256(path: RemotePath): String? = run("sha256sum", path).stdout.substringBefore(' ').ifBlank { null }
}
