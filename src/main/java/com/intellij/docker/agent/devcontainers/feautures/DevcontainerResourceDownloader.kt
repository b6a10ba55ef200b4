package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.eel.DockerEel
import com.intellij.docker.agent.util.decompressStream
import com.intellij.docker.agent.util.tarEntries
import com.intellij.docker.agent.util.untar
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.inputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Brings a feature's folder onto this machine: downloaded and extracted into the proxy's cache, or found locally. */
abstract class DevcontainerResourceDownloader(
  protected val resource: DevcontainerResource,
  protected val workingDir: Path,
  protected val proxy: DevcontainerDataExchangeProxy,
) {
  /** The folder holding the feature's devcontainer-feature.json and install.sh, or null when there is none. */
  abstract suspend fun downloadAndExtract(): Path?

  protected suspend fun saveToTempFile(workingDir: Path, content: ByteArray, resource: DevcontainerResource, suffix: String): Path {
    // The temp file is created through the DockerEel facade of workingDir, and the write runs on
    // the IO dispatcher.
    val file = DockerEel.getFacade(workingDir).createTempFile("devcontainer-feature-${resource.ref.id}-", suffix)
    withContext(Dispatchers.IO) { Files.write(file, content) }
    return file
  }

  /**
   * Unpacks the archive (tar, or compressed tar) into the cache folder of the reference, which is
   * emptied first, and deletes the archive.
   */
  protected suspend fun extractResource(workingDir: Path, resource: DevcontainerResource, archive: Path, proxy: DevcontainerDataExchangeProxy): Path {
    val ref = resource.ref
    // The cache folder is keyed by registry, namespace, id and tag, so each tag of a feature gets
    // its own folder.
    val target = Path.of(proxy.getCachePath(workingDir), ref.registry, ref.namespace, ref.id, ref.tag)
    withContext(Dispatchers.IO) {
      // The folder is emptied so files from an earlier extraction of the same ref do not remain.
      target.toFile().deleteRecursively()
      Files.createDirectories(target)
      archive.inputStream().use { decompressStream(it).tarEntries.untar(target) }
      // The archive is deleted only after untar returns; if untar throws, it stays.
      Files.deleteIfExists(archive)
    }
    return target
  }

  /**
   * Falls back to the class name so a message-less exception still prints something.
   */
  protected fun resolveMessage(t: Throwable): String = t.message ?: t.javaClass.simpleName

  /** A local feature: its folder relative to the folder of devcontainer.json, used in place. */
  private class Local(resource: DevcontainerResource, workingDir: Path, proxy: DevcontainerDataExchangeProxy) :
    DevcontainerResourceDownloader(resource, workingDir, proxy) {
    /**
     * Resolved against workingDir and normalized; a path that is not a directory gives null.
     */
    override suspend fun downloadAndExtract(): Path? =
      workingDir.resolve(resource.ref.namespace).resolve(resource.ref.id).normalize().takeIf { Files.isDirectory(it) }
  }

  companion object {
    fun create(workingDir: Path, resource: DevcontainerResource, proxy: DevcontainerDataExchangeProxy): DevcontainerResourceDownloader =
      when (resource.ref.getSource()) {
        DevcontainerResource.SourceType.OCIRegistry -> OCIFeatureDownloader(resource, workingDir, proxy)
        DevcontainerResource.SourceType.DirectTarball -> DirectTarballResourceDownloader(resource, workingDir, proxy)
        DevcontainerResource.SourceType.Local -> Local(resource, workingDir, proxy)
        DevcontainerResource.SourceType.BuiltIn -> error("Built-in feature ${resource.ref} has no source to download")
      }
  }
}

/** A feature's folder on this machine and the config read from its devcontainer-feature.json. */
data class FeatureExtractResult(val cachePath: String, val config: DevcontainerFeature.FeatureConfig)
