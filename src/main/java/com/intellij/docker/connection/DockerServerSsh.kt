package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remoteServer.configuration.RemoteServer

/** The SSH configuration a server is reached through (stored by the SSH connection's editor); null for a server reached directly. */
fun RemoteServer<DockerCloudConfiguration>.getSshId(): String? =
  configuration.contributedData?.get("DockerSshConnectionConfigurator.SshConfigId")
