/*
 * Holds the properties of a devcontainer.json file, each one nullable and defaulting to null, and
 * reads the model from JSON5 text through fromString. ModelNormalizer writes a model to JSON5 text
 * and substitutes variable placeholders line by line. It then parses the substituted text back
 * into a new model. The extension functions never change a model in place: each returns a copy
 * with added mounts or environment entries, fills a missing workspace mount or folder, or works
 * out the effective Dockerfile, build context and port attributes.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.io.JsonStringEncoder
import com.fasterxml.jackson.module.kotlin.readValue
import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeatureSet
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.Build
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.HostRequirements
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.PortAttribute
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.ShutdownAction
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.UserEnvProbe
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.WaitFor
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.getJson5Mapper
import com.intellij.docker.agent.util.toSystemIndependentName
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.name

/**
 * Null properties are left out when the model is written, so the text that normalizeModel
 * substitutes into and reads back holds only the properties that were set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class DevcontainerJsonModel(override val name: String? = null,
                                 override val context: String? = null,
                                 override val dockerFile: String? = null,
                                 override val image: String? = null,
                                 override val build: Build? = null,

                                 override val forwardPorts: List<String>? = null,
                                 override val appPort: List<String>? = null,

                                 override val dockerComposeFiles: List<String>? = null,

                                 override val dockerComposeService: String? = null,
                                 override val dockerComposeRunServices: List<String>? = null,

                                 override val remoteUser: String? = null,
                                 override val containerUser: String? = null,
                                 override val updateRemoteUserUID: Boolean? = null,
                                 override val overrideCommand: Boolean? = null,
                                 override val init: Boolean? = null,
                                 override val privileged: Boolean? = null,

                                 override val portsAttributes: Map<String, PortAttribute?>? = null,
                                 override val otherPortsAttributes: PortAttribute? = null,
                                 override val remoteEnv: Map<String, String?>? = null,
                                 override val containerEnv: Map<String, String?>? = null,
                                 override val userEnvProbe: UserEnvProbe? = null,
                                 override val shutdownAction: ShutdownAction? = null,

                                 override val capAdd: List<String>? = null,
                                 override val securityOpt: List<String>? = null,

                                 override val runArgs: List<String>? = null,
                                 override val workspaceMount: DockerMount? = null,
                                 override val mounts: List<DockerMount>? = null,
                                 override val workspaceFolder: String? = null,

                                 // Host requirements
                                 override val hostRequirements: HostRequirements? = null,

                                 override val initializeCommand: LifecycleScript? = null,
                                 override val onCreateCommand: LifecycleScript? = null,
                                 override val updateContentCommand: LifecycleScript? = null,
                                 override val postCreateCommand: LifecycleScript? = null,
                                 override val postStartCommand: LifecycleScript? = null,
                                 override val postAttachCommand: LifecycleScript? = null,

                                 override val waitFor: WaitFor? = null,

                                 override val featureSet: DevcontainerFeatureSet? = null,
                                 override val overrideFeatureInstallOrder: List<String>? = null,
                                 override val customizations: DevcontainerIdeConfig? = null
) : DevcontainerJsonFileDynamicProperties,
    DevcontainerJsonFileStaticProperties {
  /**
   * Model normalizer evaluates dynamic variables to some deterministic values.
   */
  class ModelNormalizer(private val devcontainerId: String? = null, private val hostEnvironments: Map<String, String>? = null,
                        private val sourcesPath: Path? = null, private val workspacePath: String? = null) {
    /**
     * Substitution works on the serialized JSON text rather than on the fields, so every string
     * property is covered without listing it. Host environment values are JSON-escaped before
     * they are inserted into the text that fromString parses.
     */
    fun normalizeModel(jsonModel: DevcontainerJsonModel): DevcontainerJsonModel {
      // Writing and reading back both use getJson5Mapper, so the substituted text is read with the
      // same settings it was written with.
      val content = getJson5Mapper().writeValueAsString(jsonModel)
      // Each line is substituted on its own and the lines are joined again with "\n", so a
      // placeholder is replaced only when it lies wholly within one line.
      val normalizedContent = content.lines().joinToString("\n") {
        // The backslash stops Kotlin string templating, so this matches the literal text
        // ${devcontainerId} in the JSON.
        val devcontainerVariable = "\${devcontainerId}"
        var result = it
        // Each group of placeholders is replaced only when its value was passed to the
        // constructor; otherwise the placeholder text stays in the result unchanged.
        if (devcontainerId != null) {
          result = result.replace(devcontainerVariable, devcontainerId)
        }
        if (workspacePath != null) {
          // ${containerWorkspaceFolderBasename} is not matched here, because in that longer
          // placeholder the text "Folder" is followed by "Basename" and not by the closing brace.
          result = result.replace("\${containerWorkspaceFolder}", workspacePath.toSystemIndependentName())
          // The basename is the last element of the parsed path, for example "app" for
          // "/workspaces/app"; a path with no file name, such as "/", gives an empty string.
          val path = Paths.get(workspacePath)
          result = result.replace("\${containerWorkspaceFolderBasename}", path.name)
        }
        if (sourcesPath != null) {
          // The local placeholders take the host sources path, for example "/home/u/proj" and its
          // basename "proj".
          result = result.replace("\${localWorkspaceFolder}", sourcesPath.toString().toSystemIndependentName())
          result = result.replace("\${localWorkspaceFolderBasename}", sourcesPath.name)
        }
        if (hostEnvironments != null) {
          // The prefix matches in any letter case, so ${env:X}, ${localEnv:X} and ${LOCALENV:X}
          // all match, while the map lookup uses the captured name exactly as written; the lazy
          // default ends at the first closing brace, so ${localEnv:HOME:/root} gives "/root" when
          // HOME is absent.
          result = result.replace("(?i)\\\$\\{(local)?env:(\\w+)(?::(.*?))?}".toRegex()) { matchResult ->
            val variableName = matchResult.groupValues[2]
            // When no default is given, the optional group has no match and this value is "". The
            // default is copied from text that is already serialized JSON, so it is inserted
            // without escaping again.
            val defaultValue = matchResult.groupValues[3]
            // Note some special characters are not well-managed in implacement.
            // Escaping such characters by `\` is required when we inject as a form of replacement
            hostEnvironments[variableName]?.let { String(JsonStringEncoder.getInstance().quoteAsString(it)) } ?: defaultValue.ifEmpty { "" }
          }
        }
        // The line after every applicable substitution is passed back to joinToString.
        result
      }
      // The result is a new model parsed from the substituted text, so every substituted value is
      // deserialized into the model types again.
      return DevcontainerJsonModel.fromString(normalizedContent)
    }
  }

  companion object {
    /**
     * Deserializes a model from devcontainer.json content using the JSON5 mapper.
     */
    fun fromString(content: String): DevcontainerJsonModel {
      // The reified readValue takes the target type from the type argument, with no class argument
      // needed.
      return getJson5Mapper().readValue<DevcontainerJsonModel>(content)
    }
  }
}

/**
 * A null mounts list counts as empty, so the copy always has a list: the existing mounts first,
 * then the given ones in argument order.
 */
fun DevcontainerJsonModel.appendMounts(vararg mounts: DockerMount): DevcontainerJsonModel = copy(mounts = this.mounts.orEmpty() + mounts)

/** Later variables replace earlier ones of the same name. */
fun DevcontainerJsonModel.appendContainerEnvs(vararg envs: Pair<String, String>): DevcontainerJsonModel =
  copy(containerEnv = containerEnv.orEmpty() + envs)

/**
 * A workspace mount already set in the model is kept, and the given mount is used only when none
 * was set.
 */
fun DevcontainerJsonModel.specifyWorkspaceMountIfNull(mount: DockerMount): DevcontainerJsonModel =
  if (workspaceMount == null) copy(workspaceMount = mount) else this

/**
 * A folder already set is kept; if both are null, the copy still has a null workspaceFolder.
 */
fun DevcontainerJsonModel.specifyWorkspaceFolderIfNull(folder: String?): DevcontainerJsonModel =
  if (workspaceFolder == null) copy(workspaceFolder = folder) else this

/** The Dockerfile named in `build`, else the legacy top-level `dockerFile`; relative to devcontainer.json. */
fun DevcontainerJsonModel.getEffectiveDockerfile(): String? = build?.dockerfile ?: dockerFile

/** The build context named in `build`, else the legacy top-level `context`; relative to devcontainer.json. */
fun DevcontainerJsonModel.getEffectiveContext(): String? = build?.context ?: context

/** Each forwarded port with its attributes: its own entry of `portsAttributes`, else `otherPortsAttributes`. */
fun DevcontainerJsonModel.associateForwardPortsWithAttributes(): Map<String, PortAttribute>? =
  forwardPorts?.associateWith { portsAttributes?.get(it) ?: otherPortsAttributes ?: PortAttribute() }
