/*
 * Holds the settings of a Docker Compose run target in one private MyState object that every
 * property reads and writes. These settings are the Docker server, compose files, service, project
 * name, environment variables, project root and target platform. The IDE persists the
 * configuration through getState and loadState, which copy whole states in and out of that object
 * instead of sharing it. The Docker server is stored only by name and is looked up again each time
 * it is read.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.run.target.configuration.DockerTargetEnvironmentConfiguration
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetPlatform
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.xmlb.Accessor
import com.intellij.util.xmlb.annotations.OptionTag
import com.intellij.util.xmlb.annotations.Transient

class DockerComposeTargetEnvironmentConfiguration : TargetEnvironmentConfiguration(DockerComposeTargetType.TYPE_ID),
                                                    PersistentStateComponent<DockerComposeTargetEnvironmentConfiguration.MyState> {
  companion object {
    @JvmStatic
    private val DEFAULT_APP_DIR = "/opt/project"
  }

  private val values: MyState = MyState()

  /**
   * Resolves the stored name against the registered Docker servers on every read. When no name is
   * stored or no server of that name is found, any Docker server is returned instead, so the
   * result can differ from what was set. Setting null clears the stored name.
   */
  var dockerServer: RemoteServer<DockerCloudConfiguration>?
    get() = values.dockerServerName
              ?.let { RemoteServersManager.getInstance().findByName(it, DockerCloudType.getInstance()) }
            ?: DockerTargetEnvironmentConfiguration.anyDockerServer()
    set(value) {
      values.dockerServerName = value?.name
    }

  var dockerServerName: String?
    get() = values.dockerServerName
    set(value) {
      values.dockerServerName = value
    }

  var configurationFiles: List<String>
    get() = values.configurationFiles
    set(value) {
      // The list is copied, so later changes to the caller's list do not reach the stored state.
      values.configurationFiles = value.toMutableList()
    }

  var serviceName: String?
    get() = values.serviceName
    set(value) {
      values.serviceName = value
    }

  var projectName: String?
    get() = values.projectName
    set(value) {
      values.projectName = value
    }

  var envsData: EnvironmentVariablesData
    get() = EnvironmentVariablesData.create(values.envs, values.passParentEnvs)
    set(value) {
      // Both the variables and the passParentEnvs flag are stored.
      values.envs = value.envs.toMutableMap()
      values.passParentEnvs = value.isPassParentEnvs
    }

  /**
   * Another name for envsData: reading or writing either one goes through the same getter and
   * setter.
   */
  var environmentVariables: EnvironmentVariablesData by ::envsData

  override var projectRootOnTarget: String
    get() = values.projectRootOnTarget
    set(value) {
      values.projectRootOnTarget = value
    }

  override fun getState(): MyState {
    // Returns a separate MyState filled from values, not values itself, so the caller never holds
    // the live state.
    val toCopy = MyState()
    toCopy.copyFrom(values)
    return toCopy
  }

  override fun loadState(state: MyState) {
    // Overwrites the current values in place. The values field itself is never replaced, so every
    // property keeps reading the same object.
    values.copyFrom(state)
  }

  internal fun resetDisplayName() {
    val name = serviceName
    // A null or blank service name leaves the display name unchanged. For example, serviceName
    // "web" makes the display name "web".
    if (!name.isNullOrBlank()) displayName = name
  }

  class MyState : DockerTargetEnvironmentConfiguration.MyStateBase() {
    var dockerServerName by string()
    /**
     * A target with no stored root uses /app on the target.
     */
    var projectRootOnTarget by notNullString("/app")
    var configurationFiles by list<String>()
    var serviceName by string()
    var projectName by string()
    var envs by linkedMap<String, String>()
    var passParentEnvs by property(true)

    @get:OptionTag(TARGET_PLATFORM_OPTION_NAME)
    var _targetPlatformState: DockerTargetEnvironmentConfiguration.TargetPlatformState by property(
      DockerTargetEnvironmentConfiguration.TargetPlatformState())

    // The target platform state is always serialized.
    override fun accepts(accessor: Accessor, bean: Any): Boolean {
      // Any accessor whose type is TargetPlatformState is accepted whatever the base class
      // decides. Every other accessor follows the base rule.
      return (accessor.genericType == DockerTargetEnvironmentConfiguration.TargetPlatformState::class.java)
             || super.accepts(accessor, bean)
    }

    /**
     * Not serialized itself. It converts to and from _targetPlatformState, which is written under
     * the targetPlatform option name.
     */
    @get:Transient
    var targetPlatform: TargetPlatform
      get() = _targetPlatformState.toTargetPlatform()
      set(value) {
        _targetPlatformState = DockerTargetEnvironmentConfiguration.TargetPlatformState.fromTargetPlatform(value)
      }

    companion object {
      const val TARGET_PLATFORM_OPTION_NAME = "targetPlatform"
    }
  }
}
