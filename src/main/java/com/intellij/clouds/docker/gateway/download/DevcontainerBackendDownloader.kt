/*
 * Streams a backend archive from a download link into a file inside a Docker container. The remote
 * archive path is resolved against the container's root path, and the HTTP response body is copied
 * there in fixed-size chunks. Before any bytes are written, the reported content length,
 * multiplied by a factor, must fit in the available space. The progress text shows the percentage
 * downloaded so far.
 */
package com.intellij.clouds.docker.gateway.download

import com.intellij.clouds.docker.gateway.executor.DockerContainerFileAccessor
import com.intellij.clouds.docker.gateway.utils.getPathString
import com.intellij.docker.agent.ProxyAwareHttpClientFactory
import com.intellij.docker.ijent.computeEelRootPath
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.LinkRemoteHostDownloader
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.contentLength
import io.ktor.utils.io.jvm.javaio.toInputStream
import java.net.URI
import java.nio.file.Files
import java.nio.file.Paths

@Suppress("UnstableApiUsage")
class DevcontainerBackendDownloader(
  downloadLink: URI,
) : LinkRemoteHostDownloader(downloadLink) {

  private val BUF_SIZE = 16384
  /**
   * Space estimate multiplier: a 500 MB archive needs 2000 MB available.
   */
  private val ARCHIVE_FACTOR = 4

  override suspend fun downloadArchiveOnRemote(
    progressIndicator: ProgressIndicator,
    hostAccessor: HighLevelHostAccessor,
    remoteArchiveLocation: ShellArgument.RemotePath,
    availableSpace: Long,
  ) {
    // Works only with a Docker container file accessor; any other accessor makes this cast throw
    // ClassCastException.
    val containerRoot = computeEelRootPath((hostAccessor.fileAccessor as DockerContainerFileAccessor).container)
    // The remote path is absolute inside the container: it is taken relative to the container's root.
    val target = Paths.get(containerRoot).resolve(remoteArchiveLocation.getPathString().removePrefix("/"))
    ProxyAwareHttpClientFactory.newClientUsingProxyIfPossible().use { client ->
      client.prepareGet(downloadLink.toString()).execute { response ->
        response.bodyAsChannel().toInputStream().use {
          // A missing length header becomes 0, so it fails the next check like a zero or negative
          // length would; the space estimate and the percentage both depend on it.
          val contentLength = response.contentLength() ?: 0L
          if (!(contentLength > 0)) throw IllegalStateException("Cannot get a correct content length, the client returned $contentLength")
          val estimatedSpaceRequirement = contentLength * ARCHIVE_FACTOR
          if (estimatedSpaceRequirement > availableSpace) {
            throw IllegalStateException("Not enough space to download the backend, required: ${StringUtil.formatFileSize(estimatedSpaceRequirement)}, actual: ${StringUtil.formatFileSize(availableSpace)}")
          }
          // With default options, an existing file at the target is truncated and overwritten.
          Files.newOutputStream(target).use { fos ->
            val buf = ByteArray(BUF_SIZE)
            var n = 0L
            while (true) {
              val ret = it.read(buf)
              if (ret == -1)
                break
              fos.write(buf, 0, ret)
              n += ret
              // For example, 8192 of 16384 bytes read gives "50.0%".
              progressIndicator.text2 = String.format("%.1f", n.toDouble() / contentLength.toDouble() * 100) + "%"
            }
          }
        }
      }
    }
  }
}
