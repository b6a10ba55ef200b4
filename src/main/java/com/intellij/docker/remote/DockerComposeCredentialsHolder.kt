package com.intellij.docker.remote

/** A remote SDK's credentials that name the Docker Compose server it runs on. */
open class DockerComposeCredentialsHolder(var accountName: String? = null)
