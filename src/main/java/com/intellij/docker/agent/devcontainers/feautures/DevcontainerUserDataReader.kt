/*
 * Reads the user accounts of a Docker image. It creates a container from the image, copies
 * /etc/passwd out of it as a tar stream, and parses the file into a map keyed by user name.
 * getPwdEntries runs the blocking docker-java calls on the IO dispatcher and removes the container
 * after the parse. An absent or directory entry yields an empty map.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.github.dockerjava.api.DockerClient
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream

class DevcontainerUserDataReader(
  val dockerClient: DockerClient,
) {
  data class PwdEntry(val password: String, val UID: String, val GID: String, val directory: String, val shell: String)

  suspend fun getPwdEntries(imageName: String): Map<String, PwdEntry> = withContext(Dispatchers.IO) {
    val container = dockerClient.createContainerCmd(imageName).exec()
    val pwdFile = container.id.let {
      extractPwdFile(it)
    }
    /**
     * Removal runs inside also, after parsing, whether the parse result is null or not.
     */
    pwdFile?.let { parsePwdFile(it) }.also {
      dockerClient.removeContainerCmd(container.id).exec()
    } ?: emptyMap()
  }

  // Lines of /etc/passwd: name:password:UID:GID:GECOS:directory:shell
  private fun parsePwdFile(content: String): Map<String, PwdEntry> {
    return content.lines()
      .mapNotNull { line ->
        val chunks = line.split(":")
        // Lines without exactly seven fields, such as a trailing blank line, are dropped, and a
        // repeated name keeps its last line. "root:x:0:0:root:/root:/bin/bash" maps root to ("x",
        // "0", "0", "/root", "/bin/bash"), and the GECOS field is skipped.
        if (chunks.size == 7) chunks[0] to PwdEntry(chunks[1], chunks[2], chunks[3], chunks[5], chunks[6]) else null
      }.toMap()
  }

  private fun extractPwdFile(containerId: String): String? {
    val tarInput = dockerClient.copyArchiveFromContainerCmd(containerId, "/etc/passwd").exec()
    return tarInput.use {
      TarArchiveInputStream(it).use { tar ->
        val entry = tar.nextEntry
        if (entry == null || entry.isDirectory) {
          return null
        }
        val contentStream = ByteArrayOutputStream().use { os ->
          tar.copyTo(os)
          os.toString(Charsets.UTF_8)
        }
        contentStream
      }
    }
  }
}
