/*
 * Collects devcontainer feature data from fixed provider lists. References come from every
 * provider in ALL_PROVIDERS. A config comes from the first provider in ALL_CONFIG_PROVIDERS that
 * returns one for the id. Templates are merged from two collections.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import java.nio.file.Files
import java.nio.file.Path
import kotlin.streams.asSequence
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val ALL_PROVIDERS: List<FeatureReferencesProvider> = listOf(
  CommunityFeaturesReferencesProvider(),
  LocalFeatureReferencesProvider(),
)

private val ALL_CONFIG_PROVIDERS: List<FeatureConfigProvider> = listOf(
  CommunityFeatureCollections.instance,
  LocalFeatureContextsCache.instance,
)

internal val logger: Logger = LoggerFactory.getLogger(FeatureConfigProvider::class.java)

private const val MAX_DIR_LOOKUP = 10

fun getDevcontainerTemplates(): Collection<TemplateData> {
  // Duplicates between the two collections are kept, and the combined list is then ordered by
  // name.
  val communityTemplates = CommunityFeatureCollections.instance.templates + BuiltinFeatureCollection.instance.templates
  return communityTemplates.sortedBy { it.name }
}

suspend fun getFeatureReferences(contextPath: Path): List<DevcontainerResource.Ref> {
  return buildList {
    // Community references come before local ones, and duplicates are not removed.
    ALL_PROVIDERS.forEach { addAll(it.getReferences(contextPath)) }
  }
}

suspend fun getFeatureConfig(contextPath: Path, id: String): DevcontainerFeature.FeatureConfig? {
  for (p in ALL_CONFIG_PROVIDERS) {
    // The first non-null config wins, so a community entry hides a local one with the same id.
    p.getConfig(contextPath, id)?.let { return it }
  }
  return null
}

/**
 * The local features under the context folder (the folder of devcontainer.json): each folder below
 * it, at most [MAX_DIR_LOOKUP] levels down, that holds a devcontainer-feature.json, as "./<its path>".
 */
class LocalFeatureReferencesProvider : FeatureReferencesProvider {
  override suspend fun getReferences(contextPath: Path): List<DevcontainerResource.Ref> = withContext(Dispatchers.IO) {
    // A missing or non-directory context gives no references instead of a failing walk.
    if (!Files.isDirectory(contextPath)) return@withContext emptyList()
    // Depth counts from contextPath, and joining name elements with "/" gives the same form on any
    // OS; for example, <ctx>/a/b/devcontainer-feature.json becomes ./a/b.
    Files.walk(contextPath, MAX_DIR_LOOKUP).use { paths ->
      paths.asSequence()
        .filter { it.fileName.toString() == "devcontainer-feature.json" && it.parent != contextPath }
        .map { DevcontainerResource.Ref("./" + contextPath.relativize(it.parent).joinToString("/")) }
        .sorted().toList()
    }
  }
}

const val TEMPLATE_OPTION_TYPE_STRING = "string"
const val TEMPLATE_OPTION_TYPE_BOOL = "boolean"
