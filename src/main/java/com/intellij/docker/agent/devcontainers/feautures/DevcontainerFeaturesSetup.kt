/*
 * Downloads, extracts and parses each feature declared in a devcontainer build config, then orders
 * the features by their dependencies and merges their configs back into the build config. The
 * public image-based entry point wraps the current message printer in a remote proxy. It then
 * passes the merged config to a feature builder that writes a Dockerfile. The returned context
 * holds the rewritten config and the builder's cleanup. With no features declared, the config
 * comes back unchanged with a no-op cleanup.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.module.kotlin.readValue
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.merge.mergeWithFeatureConfigs
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeatureSet
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.util.getJson5Mapper
import com.intellij.docker.agent.util.systemIndependentPathString
import com.intellij.docker.agent.util.nullize
import java.nio.file.Files
import java.nio.file.Path
import kotlin.coroutines.coroutineContext

/**
 * Returns null if download or extraction fails or devcontainer-feature.json is missing. Otherwise
 * it pairs the extraction directory, as a string, with the parsed config.
 */
private suspend fun DevcontainerFeature.downloadAndExtract(
  workingDir: Path,
  proxy: DevcontainerDataExchangeProxy,
): FeatureExtractResult? {
  val extracted =
    DevcontainerResourceDownloader.create(workingDir, DevcontainerResource.fromFeature(this), proxy).downloadAndExtract()?.toString() ?: return null
  return FeatureExtractResult(extracted, loadConfig(Path.of(extracted, "devcontainer-feature.json"), proxy) ?: return null)
}

/**
 * Setup all the features (if there are any), returning a full specified config of this modification.
 */
suspend fun DevcontainerBuildConfig.setupFeatures(
  workingDir: Path,
  proxy: DevcontainerDataExchangeProxy,
): DevcontainerBuildConfig? {
  // A failed extraction keeps the feature as declared rather than dropping it. resolveDependencies
  // also calls this to extract features that are pulled in only as dependencies.
  suspend fun extractFeature(feature: DevcontainerFeature): DevcontainerFeature {
    return feature.downloadAndExtract(workingDir, proxy)?.let { result ->
      feature.copy(config = result.config.withMergedOptions(feature), cachePath = result.cachePath)
    } ?: feature
  }

  // Returning null here tells the caller there is nothing to set up, so no merged config is built.
  val origin = devcontainerJsonModel.featureSet?.features.nullize() ?: return null
  proxy.printer.printInfo(DockerAgentBundle.message("devcontainer.features.setting.up"))
  // The suspending calls run one after another, in declared order.
  val fullySpecifiedFeatures = origin.map { extractFeature(it) }
  // A missing override order becomes an empty list.
  val sorted = DevcontainerFeatureSet(features = fullySpecifiedFeatures)
    .resolveDependencies(devcontainerJsonModel.overrideFeatureInstallOrder.orEmpty(), ::extractFeature)

  // this updated config has all the extracted features
  val fullySpecifiedConfig =
    mergeWithFeatureConfigs(sorted.map(DevcontainerFeature::config)).let { merged ->
      merged.copy(
        devcontainerJsonModel = merged.devcontainerJsonModel.copy(
          featureSet = merged.devcontainerJsonModel.featureSet?.copy(features = sorted)
        )
      )
    }

  return fullySpecifiedConfig
}

suspend fun DevcontainerBuildConfig.setupFeatures(
  image: DockerAgentImage,
  agent: DockerAgent,
  workingDir: Path,
): DevcontainerFeaturesContext =
  setupFeatures(image, agent, workingDir, DevcontainerDataExchangeProxy.RemoteProxy(DevcontainerDataExchangeProxy.getCurrMessagesPrinter(coroutineContext)))

private suspend fun DevcontainerBuildConfig.setupFeatures(
  image: DockerAgentImage,
  agent: DockerAgent,
  workingDir: Path,
  proxy: DevcontainerDataExchangeProxy,
): DevcontainerFeaturesContext {
  // With no features, the context keeps this config and its cleanup does nothing.
  val fullySpecifiedConfig =
    setupFeatures(workingDir, proxy) ?: return DevcontainerFeaturesContext(this) {}
  val builder = DevcontainerFeatureBuilder(image, workingDir, coroutineContext, agent, fullySpecifiedConfig)
  // The path is made relative to workingDir with system-independent separators, or is null if the
  // builder wrote no Dockerfile.
  val dockerfile = builder.setupDockerFile()?.let { workingDir.relativize(it).systemIndependentPathString }

  // Clearing image, context, build dockerfile and target leaves the generated Dockerfile as the
  // only build source.
  val config = fullySpecifiedConfig.copy(
    devcontainerJsonModel = fullySpecifiedConfig.devcontainerJsonModel.copy(
      dockerFile = dockerfile,
      context = null,
      build = fullySpecifiedConfig.devcontainerJsonModel.build?.copy(dockerfile = null, target = null),
      image = null,
    )
  )
  // The caller must run the builder's cleanup once it has finished with the generated files.
  return DevcontainerFeaturesContext(config, builder::cleanup)
}

/**
 * A missing file is reported through the printer and yields null. A JSON5 parse error is not
 * caught and propagates.
 */
private fun loadConfig(configPath: Path, proxy: DevcontainerDataExchangeProxy): DevcontainerFeature.FeatureConfig? {
  if (!Files.exists(configPath)) {
    proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.file.not.found", configPath))
    return null
  }
  return Files.readString(configPath).let { getJson5Mapper().readValue<DevcontainerFeature.FeatureConfig>(it) }
}


/**
 * Example: declared options {a: x, c: w} with file options {a: y, b: z} give a = x.mergeWith(y), b
 * = z, c = w. Keys present only in the declaration are kept, and file keys override through the
 * later map.
 */
private fun DevcontainerFeature.FeatureConfig.withMergedOptions(feature: DevcontainerFeature): DevcontainerFeature.FeatureConfig {
  val featureOptions = feature.config.options.orEmpty()
  val mergedOptions = featureOptions + this.options.orEmpty().map { (key, value) ->
    key to (featureOptions[key]?.mergeWith(value) ?: value)
  }.toMap()
  return copy(options = mergedOptions)
}
