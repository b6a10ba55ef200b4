package com.intellij.docker.agent

/**
 * Where the docker CLI and clients reach the engine: its API address and, for TLS, the folder of
 * its certificates.
 */
data class DockerConnectionInfo(val apiUrl: String?, val certificatesPath: String?)
