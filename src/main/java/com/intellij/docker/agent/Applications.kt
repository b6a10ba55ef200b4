/*
 * Helpers on Docker agent images, containers and volumes: short ids, a root-user check, reading
 * one container file through a tar archive, and making a volume mount.
 */
package com.intellij.docker.agent

import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.DockerUtil
import com.intellij.docker.agent.util.tarEntries
import com.intellij.docker.agent.util.trimShaPrefix
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.future.await
import org.jetbrains.annotations.ApiStatus
import java.nio.charset.StandardCharsets.UTF_8

val DockerAgentImage.shortedId: String get() = DockerUtil.shortedId(imageId).trimShaPrefix()

val DockerAgentContainer.shortedId: String get() = DockerUtil.shortedId(containerId).trimShaPrefix()

/**
 * An unknown info or user counts as root; otherwise the user must equal root ignoring case.
 */
val DockerAgentContainer.hasRootUser: Boolean get() = info?.user?.lowercase() in arrayOf("root", null)

@ApiStatus.Experimental
suspend fun DockerAgentContainer.readFileContent(path: String): String {
  return withContext(Dispatchers.IO) {
    copyArchiveFromContainer(path).await().use { tarStream ->
      tarStream.tarEntries.first().stream.use {
        it.readAllBytes()
      }
    }
  }.toString(UTF_8)
}


fun DockerAgentVolume.asMount(target: String, external: Boolean): DockerMount {
  return DockerMount(volume.name, target, "volume", external = external)
}
