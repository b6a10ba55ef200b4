package com.intellij.docker.remote

import com.intellij.remote.CredentialsCase

/** What to do with the credentials of a remote SDK on a Docker Compose server. */
abstract class DockerComposeCredentialsCase : CredentialsCase<DockerComposeCredentialsHolder> {
  /**
   * Binds this case to the holder type it handles.
   */
  override val credentialsClass: Class<DockerComposeCredentialsHolder> get() = DockerComposeCredentialsHolder::class.java
}
