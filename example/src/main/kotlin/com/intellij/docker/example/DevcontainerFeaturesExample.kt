package com.intellij.docker.example

import com.intellij.docker.agent.devcontainers.feautures.DevcontainerResource
import com.intellij.docker.agent.devcontainers.feautures.getDevcontainerTemplates
import com.intellij.docker.agent.devcontainers.feautures.getFeatureConfig
import com.intellij.docker.agent.devcontainers.feautures.getFeatureReferences
import java.nio.file.Path
import kotlinx.coroutines.runBlocking

/**
 * `devcontainer-features <folder> [feature id…]`: the templates (sorted by name), the feature
 * references of the folder (the one holding devcontainer.json) and the config of each feature
 * named, by default of the folder's local features.
 */
fun devcontainerFeatures(args: List<String>) = runBlocking {
  // With no arguments, first() throws.
  val folder = Path.of(args.first()).toAbsolutePath()
  println("templates:")
  getDevcontainerTemplates().forEach { println("  ${it.name} (${it.id}): ${it.description.orEmpty()}") }
  val references = getFeatureReferences(folder)
  println("feature references:")
  references.forEach { println("  $it") }
  // When no IDs are named, the IDs of the local feature references are used.
  val ids = args.drop(1).ifEmpty {
    references.filter { it.getSource() == DevcontainerResource.SourceType.Local }.map { it.getDependencyId() }
  }
  ids.forEach { println("config of $it: ${getFeatureConfig(folder, it)}") }
}
