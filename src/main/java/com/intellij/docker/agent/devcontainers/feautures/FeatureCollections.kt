/*
 * Supplies feature configs, references and templates from JSON resources shipped with the plug-in
 * and from local feature folders. FeatureCollection parses its resource once when constructed and
 * rekeys the features by parsed reference. Its subclasses are lazy singletons, so a resource is
 * read on first use of instance. LocalFeatureContextsCache keeps one LocalFeatureConfigCache per
 * context folder in a concurrent map.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.module.kotlin.readValue
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.util.getJson5Mapper
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

interface FeatureReferencesProvider {
  suspend fun getReferences(contextPath: Path): List<DevcontainerResource.Ref>
}

interface FeatureConfigProvider {
  suspend fun getConfig(contextPath: Path, id: String): DevcontainerFeature.FeatureConfig?
}

/** A template as devcontainer-template.json describes it. */
data class TemplateData(
  val id: String,
  val name: String,
  val description: String? = null,
  val publisher: String? = null,
  val documentationURL: String? = null,
  val owner: String? = null,
  val options: Map<String, Option> = emptyMap(),
) {
  /** [type] is [TEMPLATE_OPTION_TYPE_STRING] or [TEMPLATE_OPTION_TYPE_BOOL]. */
  data class Option(
    val type: String = TEMPLATE_OPTION_TYPE_STRING,
    val description: String? = null,
    val default: String? = null,
    val proposals: List<String>? = null,
    val enum: List<String>? = null,
  )
}

/**
 * A missing file or malformed content throws rather than giving null.
 */
fun readFeatureConfig(featureJson: Path): DevcontainerFeature.FeatureConfig =
  getJson5Mapper().readValue(Files.readString(featureJson))

/** Features (reference → config) and templates that ship with the plug-in as a JSON resource. */
abstract class FeatureCollection(resource: String) {
  private class Data(val features: Map<String, DevcontainerFeature.FeatureConfig> = emptyMap(), val templates: List<TemplateData> = emptyList())

  // Read in the constructor. The !! makes a missing resource fail construction, and use closes the
  // stream even when parsing throws.
  private val data: Data = FeatureCollection::class.java.getResourceAsStream(resource)!!.use { getJson5Mapper().readValue(it) }

  val templates: List<TemplateData> get() = data.templates

  // Built once from the parsed keys; if two keys parse to equal references, mapKeys keeps the
  // later entry.
  val features: Map<DevcontainerResource.Ref, DevcontainerFeature.FeatureConfig> = data.features.mapKeys { DevcontainerResource.Ref(it.key) }
}

/** The community's features and templates; a feature's config is found by its reference, whatever its tag. */
class CommunityFeatureCollections private constructor() : FeatureCollection("/devcontainers/community-collections.json"), FeatureConfigProvider {
  override suspend fun getConfig(contextPath: Path, id: String): DevcontainerFeature.FeatureConfig? {
    // An id that Ref cannot parse yields null rather than an exception.
    val dependencyId = runCatching { DevcontainerResource.Ref(id).getDependencyId() }.getOrNull() ?: return null
    // A linear scan that compares dependency ids, so an id with any tag matches; the first entry
    // in map order wins.
    return features.entries.firstOrNull { it.key.getDependencyId() == dependencyId }?.value
  }

  companion object {
    val instance: CommunityFeatureCollections by lazy { CommunityFeatureCollections() }
  }
}

class BuiltinFeatureCollection private constructor() : FeatureCollection("/devcontainers/builtin-collection.json") {
  companion object {
    val instance: BuiltinFeatureCollection by lazy { BuiltinFeatureCollection() }
  }
}

class CommunityFeaturesReferencesProvider : FeatureReferencesProvider {
  /**
   * contextPath is ignored here.
   */
  override suspend fun getReferences(contextPath: Path): List<DevcontainerResource.Ref> =
    CommunityFeatureCollections.instance.features.keys.toList()
}

/** One [LocalFeatureConfigCache] a context folder. */
class LocalFeatureContextsCache private constructor() : FeatureConfigProvider {
  private val caches = ConcurrentHashMap<Path, LocalFeatureConfigCache>()

  /**
   * Keyed by the Path as given, so two spellings of one folder get separate caches.
   */
  override suspend fun getConfig(contextPath: Path, id: String): DevcontainerFeature.FeatureConfig? =
    caches.getOrPut(contextPath) { LocalFeatureConfigCache(contextPath) }.getConfig(id)

  companion object {
    val instance: LocalFeatureContextsCache by lazy { LocalFeatureContextsCache() }
  }
}
