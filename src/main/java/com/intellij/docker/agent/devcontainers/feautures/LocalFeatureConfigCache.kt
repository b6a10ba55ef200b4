/*
 * Caches parsed devcontainer-feature.json configs of local features under the context path, keyed
 * by feature id. getConfig skips ids with a non-local source and missing files. It reuses a cached
 * entry only when that entry was stored after the file's last modification. Otherwise it reads the
 * JSON on the IO dispatcher and stores the result with the current time.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists

class LocalFeatureConfigCache(private val contextPath: Path) {
  private val idToConfigMap = mutableMapOf<String, FeatureData>()

  suspend fun getConfig(id: String): DevcontainerFeature.FeatureConfig? {
    val res = DevcontainerResource.fromId(id)
    if (res.ref.getSource() != DevcontainerResource.SourceType.Local) return null
    // For id "foo" the file read is contextPath/foo/devcontainer-feature.json.
    val path = contextPath.resolve(id).resolve("devcontainer-feature.json")
    if (!path.exists()) return null
    val ts = Files.getLastModifiedTime(path).toMillis()
    val data = idToConfigMap[id]
    // Reuse the cached config if it was loaded after the file was last modified
    if (data != null && data.timestamp > ts) return data.config
    val cfg = runCatching {
      loadConfig(path)
    }.onFailure {
      logger.warn("Cannot to read feature config from $path: ${it.javaClass} ${it.message}")
    }.getOrNull()
    // Failed reads are cached as null too, so a broken file is not parsed again until it is
    // modified.
    idToConfigMap[id] = FeatureData(config = cfg)
    return cfg
  }

  private suspend fun loadConfig(featureJson: Path): DevcontainerFeature.FeatureConfig? {
    return withContext(Dispatchers.IO) {
      readFeatureConfig(featureJson)
    }
  }

  private data class FeatureData(
    val timestamp: Long = System.currentTimeMillis(),
    val config: DevcontainerFeature.FeatureConfig? = null
  )
}
