/*
 * Reads a Docker server configuration's API URL as a URI and tells from its scheme whether it
 * names a Unix socket or a Windows named pipe.
 */
package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.remote.RemoteSdkException
import java.net.URI
import java.net.URISyntaxException

object DockerEngineUtil {
  /** The server's API address; one that is not an address is a [RemoteSdkException]. */
  @JvmStatic
  @Throws(RemoteSdkException::class)
  fun getDockerApiUri(configuration: DockerCloudConfiguration): URI =
    try {
      URI(configuration.apiUrl)
    }
    catch (e: URISyntaxException) {
      throw RemoteSdkException("Docker API URL is not valid: ${configuration.apiUrl}", e)
    }

  @JvmStatic
  fun isUnixSocket(uri: URI): Boolean = uri.scheme == "unix"

  @JvmStatic
  fun isWindowsPipe(uri: URI): Boolean = uri.scheme == "npipe"
}
