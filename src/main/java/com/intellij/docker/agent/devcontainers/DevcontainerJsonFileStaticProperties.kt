/*
 * Declares the devcontainer.json keys that take effect at build or create time. The annotations on
 * the getters name the JSON key or pick the reader where the JSON form is not plain. For example,
 * `appPort` and `dockerComposeFile` may each be a single string or an array and are read into a
 * list. `initializeCommand` is read by the lifecycle-script deserializer.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeatureSet
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.Build
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.HostRequirements
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript
import com.intellij.docker.agent.devcontainers.model.LifecycleScriptDeserializer
import com.intellij.docker.agent.devcontainers.model.StringOrStringArrayDeserializer
import com.intellij.docker.agent.settings.DockerMount

/**
 * The properties of a devcontainer.json that take effect when the container is built or created.
 * Where the model's name differs from the devcontainer.json key, the getter carries the key.
 */
interface DevcontainerJsonFileStaticProperties : DevcontainerProperties.BaseStatic {
  /**
   * Every property is nullable, so callers must handle null for each one. A non-empty
   * dockerComposeFiles makes DevcontainerFromModelBuilder.createFor choose the compose builder.
   * Otherwise it uses the plain Docker builder.
   */
  val name: String?
  val context: String?
  val dockerFile: String?
  val image: String?
  val build: Build?

  @get:JsonDeserialize(using = StringOrStringArrayDeserializer::class)
  val appPort: List<String>?

  @get:JsonProperty("dockerComposeFile")
  @get:JsonDeserialize(using = StringOrStringArrayDeserializer::class)
  val dockerComposeFiles: List<String>?
  @get:JsonProperty("service")
  val dockerComposeService: String?
  @get:JsonProperty("runServices")
  val dockerComposeRunServices: List<String>?

  val containerUser: String?
  val updateRemoteUserUID: Boolean?
  val overrideCommand: Boolean?

  val runArgs: List<String>?
  val workspaceMount: DockerMount?
  val workspaceFolder: String?
  val hostRequirements: HostRequirements?

  @get:JsonDeserialize(using = LifecycleScriptDeserializer::class)
  val initializeCommand: LifecycleScript?

  @get:JsonProperty("features")
  val featureSet: DevcontainerFeatureSet?
  val overrideFeatureInstallOrder: List<String>?
}
