package com.intellij.docker.remote

/** A remote SDK's credentials that name the Docker server it runs on. */
open class DockerCredentialsHolder(var accountName: String? = null)
