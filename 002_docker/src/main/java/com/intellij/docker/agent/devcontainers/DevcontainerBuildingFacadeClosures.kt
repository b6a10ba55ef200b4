package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.devcontainers.DevcontainerPaths.provideFullAccessToDevcontainerDirs
import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommandAsRoot
import kotlinx.coroutines.CoroutineScope

// The steps of DevcontainerBuildingFacadeBuildDevcontainerClosure2 that run after the container is created.

/** Gives the remote user the sources that were cloned into the container as root. */
internal class DevcontainerBuildingFacadeBuildDevcontainerClosure2x1(
  private val devcontainer: Devcontainer,
  private val workspaceFolder: String,
  private val user: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    devcontainer.agentContainer.execCommandAsRoot("chown", "-R", user, workspaceFolder).awaitAndThrowExceptionOnError()
  }
}

/** Keeps the image's PATH in the login shells of the container. */
internal class DevcontainerBuildingFacadeBuildDevcontainerClosure2x3(private val devcontainer: Devcontainer) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = devcontainer.updateEnv()
}

/** The dynamic model read once before the lifecycle commands, handed to each of them. */
internal class DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x1(
  private val dynamicModel: DevcontainerJsonFileDynamicProperties?,
) : suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties? {
  override suspend fun invoke(devcontainer: Devcontainer): DevcontainerJsonFileDynamicProperties? = dynamicModel
}

internal typealias DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x2 = DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x1
internal typealias DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x3 = DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x1
internal typealias DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x4 = DevcontainerBuildingFacadeBuildDevcontainerClosure2x5x1

/** Lets every container user write the devcontainer folders made as root. */
internal class DevcontainerBuildingFacadeBuildDevcontainerClosure2x6(private val devcontainer: Devcontainer) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = devcontainer.provideFullAccessToDevcontainerDirs()
}
