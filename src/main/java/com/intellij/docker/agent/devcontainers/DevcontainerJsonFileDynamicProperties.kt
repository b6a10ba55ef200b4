package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.PortAttribute
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.ShutdownAction
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.UserEnvProbe
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.WaitFor

/**
 * The properties of a devcontainer.json that are read again from a running container (user,
 * environment, ports, shutdown, IDE customizations), so they may change without a rebuild.
 */
interface DevcontainerJsonFileDynamicProperties : DevcontainerProperties.BaseDynamic {
  /**
   * Ports are kept as strings, and associateForwardPortsWithAttributes looks each one up in
   * portsAttributes by an equal string key.
   */
  val forwardPorts: List<String>?
  val portsAttributes: Map<String, PortAttribute?>?
  val otherPortsAttributes: PortAttribute?

  val remoteUser: String?
  val remoteEnv: Map<String, String?>?
  val userEnvProbe: UserEnvProbe?
  val shutdownAction: ShutdownAction?
  val waitFor: WaitFor?
}

/** A model that holds only the dynamic properties of this one: what is stored in a container's label. */
fun DevcontainerJsonModel.getDynamicProperties(): DevcontainerJsonModel = DevcontainerJsonModel(
  forwardPorts = forwardPorts,
  portsAttributes = portsAttributes,
  otherPortsAttributes = otherPortsAttributes,
  remoteUser = remoteUser,
  remoteEnv = remoteEnv,
  userEnvProbe = userEnvProbe,
  shutdownAction = shutdownAction,
  waitFor = waitFor,
  customizations = customizations,
  postStartCommand = postStartCommand,
  postAttachCommand = postAttachCommand,
)
