package com.intellij.docker.agent.devcontainers.model

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.docker.agent.devcontainers.ideSettings.DevcontainerIdeConfig
import com.intellij.docker.agent.settings.DockerMount
import kotlinx.serialization.Serializable

/**
 * This interface is an aggregate model for all properties that can appear in a devcontainer(.json) file.
 */
interface DevcontainerProperties {

  /**
   * Constant names must match the JSON strings exactly, since Jackson maps enums by name by
   * default; renaming one breaks parsing of existing files.
   */
  enum class WaitFor {
    /**
     * Name of the lifecycle script that JetBrains IDE waits to finish before connecting to the
     * container by default. Note that `updateContentCommand` isn't run by default at container
     * creation. It is only executed when content in the container is created or updated, for
     * example, at container creation or when running user-initiated updates. Available values
     * include:
     * - `"initializeCommand"`
     * - `"onCreateCommand"`
     * - `"updateContentCommand"`
     * - `"postCreateCommand"`
     * - `"postStartCommand"`
     */
    initializeCommand,

    /**
     * Declaration order follows the order the lifecycle scripts run in, so ordinal comparisons can
     * tell whether a stage comes before the awaited one.
     */
    onCreateCommand, updateContentCommand, postCreateCommand, postStartCommand
  }

  enum class UserEnvProbe {
    none, interactiveShell, loginShell, loginInteractiveShell
  }

  enum class ShutdownAction {
    /**
     * Does nothing after disconnecting from the container.
     */
    none,

    /**
     * Stops the running container.
     */
    stopContainer,

    /**
     * Stops the running container's compose project.
     */
    stopCompose,
  }

  /**
   * Memory and storage are kept as raw strings with units, such as "4gb" or "512Mi", and are
   * converted to a byte count only where they are used.
   */
  data class HostRequirements(
    val cpus: Int? = null,
    /**
     * Amount of memory required in the host to run a container. The value can be in\ntera byte (T), giga byte (G), mega byte (M), or kilo byte (K). You can also use\ntebi byte (Ti), gibi byte (Gi), mebi byte (Mi), kibi byte (Ki). If no\nunit is used, it is assumed the value is in bytes.
     */
    val memory: String? = null,
    /**
     * Amount of storage required in the host to run a container. The value can bein tera byte (T), giga byte (G), mega byte (M), or kilo byte (K). You can also use\ntebi byte (Ti), gibi byte (Gi), mebi byte (Mi), kibi byte (Ki). If no\nunit is used, it is assumed the value is in bytes.
     */
    val storage: String? = null,
  )

  data class Build(
    /**
     * The location of the Dockerfile that defines the contents of the container. The path is relative to the folder containing the devcontainer.json file.
     */
    val dockerfile: String? = null,
    /**
     * The location of the Docker context that should be sent to the Docker daemon. The path is relative to the folder containing the devcontainer.json file.
     */
    val context: String? = null,
    /**
     * Target stage in a multi-stage build.
     */
    val target: String? = null,
    val options: List<String>? = null,
    val args: Map<String, String>? = null,
    @JsonDeserialize(using = StringOrStringArrayDeserializer::class) val cacheFrom: List<String>? = null,
  )

  @Serializable
  data class LifecycleScript(
    val commands: List<Command>,
  ) {
    /**
     * When useShell is false, the command list is taken as the program followed by its arguments;
     * when true, it is handed to a shell. The name is null for a single unnamed command and is set
     * for the entries of an object form.
     */
    @Serializable
    data class Command(
      val name: String? = null,
      val useShell: Boolean,
      val command: List<String>,
    )
  }

  enum class OnAutoForward {
    /** Shows a notification when a port is automatically forwarded. */
    notify,

    /** Opens a preview in the IDE when the port is automatically forwarded. */
    openPreview,

    /** Opens the default browser when the port is automatically forwarded. */
    openBrowser,

    /**
     * Forwards sources and, optionally, labels or process names, but does not trigger any action when those ports are automatically forwarded.
     */
    silent,

    /** Ignores automatically forwarded ports. */
    ignore,

    /** Opens the default browser only when the port is forwarded the first time. */
    openBrowserOnce,
  }

  /**
   * The names are lowercase because they are the literal values allowed in the JSON.
   */
  enum class Protocol {
    localhost, http, https
  }

  /**
   * The default of notify applies whenever onAutoForward is missing from the JSON, so a port
   * attribute never holds a null action.
   */
  @Serializable
  data class PortAttribute(
    /** A label of the port. */
    val label: String? = null,

    /**
     * Indicates a scheme that should be used for the URL. This can also be used to tell if the port uses TLS or not.
     *
     * This can be specified for a range:
     * - `"portsAttributes": { "8000-9000": {   } }`
     */
    val protocol: Protocol? = null,

    /** Action taken when the port is automatically forwarded. */
    val onAutoForward: OnAutoForward = OnAutoForward.notify,

    /** When it is true, the build process will assign a corresponding local host port itself. */
    val requireLocalPort: Boolean? = null,

    /**
     * When it is true, the build process knows that the port on this range is very likely going to be elevated
     * to the host (or need elevation for access at the host.)
     */
    val elevateIfNeeded: Boolean? = null,
  )

  /**
   * Jackson reads these getters through LifecycleScriptDeserializer, so a string, an array or an
   * object in JSON all become one LifecycleScript with one or more commands.
   */
  interface BaseDynamic {

    val customizations: DevcontainerIdeConfig?

    // lifecycle scripts
    @get:JsonDeserialize(using = LifecycleScriptDeserializer::class)
    val postStartCommand: LifecycleScript?
    @get:JsonDeserialize(using = LifecycleScriptDeserializer::class)
    val postAttachCommand: LifecycleScript?
  }

  /**
   * Every property is nullable so an absent key stays null and can be told apart from an explicit
   * false or an empty list or map when configurations are merged.
   */
  interface BaseStatic {
    val privileged: Boolean?
    val init: Boolean?

    val containerEnv: Map<String /* name */, String? /* value */>?
    val capAdd: List<String>?
    val securityOpt: List<String>?

    val mounts: List<DockerMount>?

    // lifecycle scripts
    @get:JsonDeserialize(using = LifecycleScriptDeserializer::class)
    val onCreateCommand: LifecycleScript?
    @get:JsonDeserialize(using = LifecycleScriptDeserializer::class)
    val updateContentCommand: LifecycleScript?
    @get:JsonDeserialize(using = LifecycleScriptDeserializer::class)
    val postCreateCommand: LifecycleScript?
  }
}
