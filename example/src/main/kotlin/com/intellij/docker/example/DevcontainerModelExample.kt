package com.intellij.docker.example

import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeatureOrderResolver
import com.intellij.docker.agent.util.getJson5Mapper
import java.nio.file.Path
import kotlin.io.path.readText

/**
 * `devcontainer-model <devcontainer.json> [project folder]`: reads the file, normalizes its variables as
 * a build would (this process's environment as the host's, the project under /workspaces) and prints
 * the model and the features in their install order.
 */
fun devcontainerModel(args: List<String>) {
  // A relative path is made absolute against this process's working directory.
  val file = Path.of(args.first()).toAbsolutePath()
  // Without a second argument the project is the folder above the file's folder:
  // /p/.devcontainer/devcontainer.json gives /p, and the workspace folder becomes /workspaces/p.
  val project = args.getOrNull(1)?.let { Path.of(it).toAbsolutePath() } ?: file.parent.parent
  val model = DevcontainerJsonModel.ModelNormalizer("example", System.getenv(), project, "/workspaces/${project.fileName}")
    .normalizeModel(DevcontainerJsonModel.fromString(file.readText()))
  println(getJson5Mapper().writerWithDefaultPrettyPrinter().writeValueAsString(model))
  // The install order is printed only when the model declares features.
  model.featureSet?.let { features ->
    println("features in install order:")
    // An absent overrideFeatureInstallOrder counts as an empty list.
    DevcontainerFeatureOrderResolver(features, model.overrideFeatureInstallOrder.orEmpty()).order().forEach { println("  ${it.ref}") }
  }
}
