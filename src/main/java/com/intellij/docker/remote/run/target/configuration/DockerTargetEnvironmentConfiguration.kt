/*
 * Holds the persisted settings for running code inside a Docker container: the Docker server,
 * whether the image is built from a Dockerfile or pulled by tag, container run options, the
 * project root on the target and the target platform. All settings live in one MyState bean kept
 * in values. getState hands out a copy of it, and loadState copies into it, so that single
 * instance is never replaced. validateConfiguration checks the server, then the active image mode,
 * then the container options, and stops at the first RuntimeConfigurationException.
 */
package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.cli.model.DockerBuildCliValidator
import com.intellij.docker.agent.cli.model.DockerRunCliValidator
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.Platform
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetPlatform
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.StoredPropertyBase
import com.intellij.openapi.util.NlsSafe
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.text.nullize
import com.intellij.util.xmlb.Accessor
import com.intellij.util.xmlb.annotations.OptionTag
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.Transient
import kotlin.jvm.JvmStatic

class DockerTargetEnvironmentConfiguration :
  TargetEnvironmentConfiguration(DockerTargetType.TYPE_ID), PersistentStateComponent<DockerTargetEnvironmentConfiguration.MyState> {

  companion object {
    /**
     * Returns the first server registered for the Docker cloud type, or null when none exists;
     * which one counts as first is up to RemoteServersManager.
     */
    fun anyDockerServer(): RemoteServer<DockerCloudConfiguration>? {
      val remoteServersManager = RemoteServersManager.getInstance()
      val servers = remoteServersManager.getServers(DockerCloudType.getInstance())
      @Suppress("UNCHECKED_CAST")
      return servers.firstOrNull() as RemoteServer<DockerCloudConfiguration>?
    }

    @NlsSafe
    private fun withoutIdPrefix(imageId: String): String {
      // Only IDs with the "sha256:" prefix are shortened through DockerUtil.shortedId; a tag such
      // as "python:3" passes through unchanged.
      return if (imageId.startsWith("sha256:")) {
        DockerUtil.shortedId(imageId)
      }
      else {
        imageId
      }
    }
  }

  /**
   * The one live state instance; loadState mutates it in place rather than swapping it, so
   * delegates bound to it stay valid.
   */
  val values = run {
    MyState()
  }

  // Falls back to any configured Docker server when the named one is not found
  var dockerServer: RemoteServer<DockerCloudConfiguration>?
    get() {
      val dockerServerName = values.dockerServerName
      if (dockerServerName != null) {
        val server = RemoteServersManager.getInstance().findByName(dockerServerName, DockerCloudType.getInstance())
        if (server != null) {
          @Suppress("UNCHECKED_CAST")
          return server as RemoteServer<DockerCloudConfiguration>
        }
      }
      return anyDockerServer()
    }
    set(remoteServer) {
      // Only the name is persisted. Setting null clears it, and the getter then returns whatever
      // anyDockerServer finds, so it may still be non-null.
      values.dockerServerName = remoteServer?.name
    }

  /**
   * Delegates to the property on values, so writes here land in the state that getState
   * serializes.
   */
  override var projectRootOnTarget: String by values::projectRootOnTarget

  @Throws(RuntimeConfigurationException::class)
  override fun validateConfiguration() {
    // This order decides which error the user sees: a missing server is reported before any image
    // or container problem.
    validateDockerServer()
    validateImageOptions()
    validateContainerOptions()
    super.validateConfiguration()
  }

  @Throws(RuntimeConfigurationException::class)
  internal fun validateDockerServer() {
    if (dockerServer == null) {
      throw RuntimeConfigurationException(DockerBundle.message("DockerTargetEnvironmentConfiguration.error.connection.to.docker.required"))
    }
  }

  @Throws(RuntimeConfigurationException::class)
  internal fun validateImageOptions() {
    // Only the currently selected mode is checked, so the inactive build or pull settings may be
    // incomplete without failing validation.
    if (values.buildNotPull) values.buildImageConfig.validateConfiguration()
    else values.pullImageConfig.validateConfiguration()
  }

  @Throws(RuntimeConfigurationException::class)
  internal fun validateContainerOptions() {
    values.containerConfig.validateConfiguration()
  }

  override fun getState(): MyState {
    // Returns a fresh copy, so later changes to the returned object do not reach values.
    return MyState().also { it.copyFrom(values) }
  }

  override fun loadState(state: MyState) {
    // Copies into the existing bean instead of replacing it; projectRootOnTarget and the other
    // readers of values keep seeing the loaded data.
    values.copyFrom(state)
  }

  class PullImageConfig : ImageConfigBase() {
    var tagToPull by notNullString()

    override fun validateConfiguration() {
      // nullize turns an empty string into null, so an empty tag fails here.
      if (tagToPull.nullize() == null) {
        throw RuntimeConfigurationException(DockerBundle.message("DockerTargetEnvironmentConfiguration.error.image.tag.to.pull.required"))
      }
    }
  }

  class BuildImageConfig : ImageConfigBase() {
    var dockerFile by notNullString()
    var contextFolder by notNullString()
    var buildCliOptions by notNullString()
    var buildArgs by notNullString()
    var rebuildEveryTime by property(true)
    var builtImageTag by notNullString()

    @Throws(RuntimeConfigurationException::class)
    override fun validateConfiguration() {
      validateDockerFile()
      // The Dockerfile path is required, while contextFolder is not checked.
      validateBuildCliOptions()
    }

    @Throws(RuntimeConfigurationException::class)
    internal fun validateDockerFile() {
      if (dockerFile.nullize() == null) {
        throw RuntimeConfigurationException(DockerBundle.message("DockerTargetEnvironmentConfiguration.error.path.to.dockerfile.to.build.required"))
      }
    }

    @Throws(RuntimeConfigurationException::class)
    internal fun validateBuildCliOptions() {
      // Empty options skip validation. Any exception from the validator is rethrown as a
      // RuntimeConfigurationError carrying its message.
      val options = buildCliOptions.nullize() ?: return
      val validator = DockerBuildCliValidator()
      try {
        validator.tryValidateCliOptions(options)
      }
      catch (ex: Exception) {
        throw RuntimeConfigurationError(DockerBundle.message("DockerTargetEnvironmentConfiguration.error.build.image.options.error", ex.message))
      }
    }
  }

  class ContainerConfig : MyStateBase() {
    /**
     * With the notNullString default, this value is left out of storage until the user changes it.
     */
    var runCliOptions: String by notNullString("--entrypoint= --rm")

    fun validateConfiguration() {
      val options = runCliOptions.nullize() ?: return
      val validator = DockerRunCliValidator()
      try {
        validator.tryValidateCliOptions(options)
      }
      catch (ex: Exception) {
        throw RuntimeConfigurationError(DockerBundle.message("DockerTargetEnvironmentConfiguration.error.container.options.error", ex.message))
      }
    }
  }

  /**
   * A no-op default, so the image mode selected in validateImageOptions can be validated without a
   * type check.
   */
  open class ImageConfigBase : MyStateBase() {
    @Throws(RuntimeConfigurationException::class)
    internal open fun validateConfiguration() {
    }
  }

  open class MyStateBase : BaseState() {
    // A string property that is treated as default (not serialized) when equal to the default value
    protected fun notNullString(defaultValue: String = ""): StoredPropertyBase<String> {
      // Marks a value as default when it equals defaultValue. For example, with
      // notNullString("/app") a stored "/app" is not written out.
      return property(defaultValue) { it == defaultValue }
    }
  }

  class MyState : MyStateBase() {

    var dockerServerName by string()
    var projectRootOnTarget by notNullString("/app")
    var buildNotPull by property(true)

    var buildImageConfig by property(BuildImageConfig())
    var pullImageConfig by property(PullImageConfig())
    var containerConfig by property(ContainerConfig())

    /**
     * A transient view over _targetPlatformState: reading converts the stored state each time, and
     * writing replaces it with a new TargetPlatformState.
     */
    @get:Transient
    var targetPlatform: TargetPlatform
      get() = _targetPlatformState.toTargetPlatform()
      set(value) {
        _targetPlatformState = TargetPlatformState.fromTargetPlatform(value)
      }

    @get:OptionTag(TARGET_PLATFORM_OPTION_NAME)
    var _targetPlatformState by property(TargetPlatformState())

    // The target platform state is always serialized, even when it holds default values
    override fun accepts(accessor: Accessor, bean: Any): Boolean {
      // Any accessor of type TargetPlatformState is always accepted, so the platform is written
      // even when it is the default UNIX.
      return if (accessor.genericType == TargetPlatformState::class.java) true else super.accepts(accessor, bean)
    }

    companion object {
      const val TARGET_PLATFORM_OPTION_NAME = "targetPlatform"
    }
  }

  @Tag("TargetPlatform")
  class TargetPlatformState : MyStateBase() {
    var platform by enum(Platform.UNIX)

    /**
     * Builds a fresh TargetPlatform from the stored enum on each call.
     */
    fun toTargetPlatform(): TargetPlatform = TargetPlatform(platform)

    companion object {
      @JvmStatic
      fun fromTargetPlatform(that: TargetPlatform): TargetPlatformState {
        return TargetPlatformState().also { it.platform = that.platform }
      }
    }
  }

  internal fun resetDisplayName() {
    // state here calls getState, which returns a copy. The name therefore comes from the built
    // image tag in build mode and from the pull tag otherwise.
    val imageId = if (state.buildNotPull) {
      state.buildImageConfig.builtImageTag
    }
    else {
      state.pullImageConfig.tagToPull
    }
    // A blank tag leaves displayName untouched, while a "sha256:"-prefixed ID is shown in its
    // shortened form.
    imageId.takeIf { it.isNotBlank() }?.let { displayName = withoutIdPrefix(it) }
  }
}
