/*
 * Reads files from a Docker image by saving it to a temporary tar on disk. The tar helper copies
 * the save stream to that file, runs the caller's block on the open archive, and deletes the file
 * even on failure or cancellation. getFileContent loads one regular entry as UTF-8 text.
 */
package com.intellij.docker.agent.image.layers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.runInterruptible
import org.apache.commons.compress.archivers.tar.TarFile

/**
 * Size cap in bytes (20 × 1024 × 1024 = 20,971,520) for entries read fully into memory.
 */
private const val OPENABLE_FILE_LIMIT: Int = 20 * 1024 * 1024 // 20MB

suspend fun TarFile.getFileContent(file: String): String {
  // Throws NoSuchElementException when no entry has this exact name; with duplicate names the
  // earliest entry wins.
  val entry = entries.first { it.name == file }
  // Directories and oversized entries fail with IllegalStateException before any bytes are read.
  check(entry.isFile && entry.size <= OPENABLE_FILE_LIMIT)
  return withContext(Dispatchers.IO) { getInputStream(entry).readAllBytes() }.toString(Charsets.UTF_8)
}


/**
 * Saves [image] into a temporary tar file, opens it for [block] and deletes the file afterwards.
 * On cancellation the save command is closed.
 */
suspend fun <T> DockerAgent.withTemporaryImageTarFile(image: DockerAgentImage, block: suspend (TarFile) -> T): T {
    val cmd = dockerClient.saveImageCmd(image.imageId)
    try {
        return runInterruptible(Dispatchers.IO) { cmd.exec() }.use { imageStream ->
            val tarFile = withContext(Dispatchers.IO) {
                Files.createTempFile(image.imageId.replace(':', '_'), ".tar")
            }
            try {
                withContext(Dispatchers.IO) {
                    Files.copy(imageStream, tarFile, StandardCopyOption.REPLACE_EXISTING)
                }
                TarFile(tarFile).use { block(it) }
            } finally {
                // NonCancellable lets the delete finish after cancellation, so the temp file is
                // removed.
                withContext(Dispatchers.IO + NonCancellable) { Files.deleteIfExists(tarFile) }
            }
        }
    } catch (e: CancellationException) {
        // The save command is closed without being interrupted, then the exception is rethrown so
        // cancellation still propagates.
        withContext(NonCancellable) { cmd.close() }
        throw e
    }
}
