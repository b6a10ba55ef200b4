package com.intellij.docker.remote

import com.intellij.remote.CredentialsCase

/** What to do with the credentials of a remote SDK on a Docker server. */
abstract class DockerCredentialsCase : CredentialsCase<DockerCredentialsHolder> {
  override val credentialsClass: Class<DockerCredentialsHolder> get() = DockerCredentialsHolder::class.java
}
