/*
 * Reads the `docker compose` version of a Docker server on the IO dispatcher, so the blocking read
 * stays off the calling coroutine's thread.
 */
package com.intellij.docker.remote.compose

import com.intellij.docker.DockerCloudConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The `docker compose` version of a Docker server. */
object DockerComposeVersionProvider {
  suspend fun getDockerComposeVersion(config: DockerCloudConfiguration): String = withContext(Dispatchers.IO) {
    DockerComposeVersionProviderReadVersion(config).invoke(this)
  }
}
