/*
 * Reads the Docker Compose version through the compose CLI for one configuration, as a suspend
 * function whose scope argument is ignored; the current progress indicator is passed along.
 */
package com.intellij.docker.remote.compose

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.cli.DockerComposeCli
import com.intellij.openapi.progress.ProgressManager
import kotlinx.coroutines.CoroutineScope

internal class DockerComposeVersionProviderReadVersion(
  private val config: DockerCloudConfiguration,
) : suspend (CoroutineScope) -> String {
  override suspend fun invoke(scope: CoroutineScope): String =
    DockerComposeCli.getVersion(config, ProgressManager.getInstance().progressIndicator)
}
