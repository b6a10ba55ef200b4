package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.devcontainers.DevcontainerPaths.provideFullAccessToDevcontainerDirs
import com.intellij.docker.agent.remote.awaitAndThrowExceptionOnError
import com.intellij.docker.agent.remote.execCommandAsRoot
import kotlinx.coroutines.CoroutineScope

// The steps of DevcontainerBuildingFacadeBuildAndSetUp that run after the container is created.

/** Gives the remote user the sources that were cloned into the container as root. */
internal class DevcontainerBuildingFacadeChownWorkspaceFolder(
  private val devcontainer: Devcontainer,
  private val workspaceFolder: String,
  private val user: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Runs as root because the cloned files may belong to root. awaitAndThrowExceptionOnError
    // turns a failed chown into an exception, which the caller's safeCatching logs.
    devcontainer.agentContainer.execCommandAsRoot("chown", "-R", user, workspaceFolder).awaitAndThrowExceptionOnError()
  }
}

/** Keeps the image's PATH in the login shells of the container. */
internal class DevcontainerBuildingFacadeUpdateEnv(private val devcontainer: Devcontainer) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = devcontainer.updateEnv()
}

/** The dynamic model read once before the lifecycle commands, handed to each of them. */
internal class DevcontainerBuildingFacadeCachedDynamicModel(
  private val dynamicModel: DevcontainerJsonFileDynamicProperties?,
) : suspend (Devcontainer) -> DevcontainerJsonFileDynamicProperties? {
  /**
   * Returns the same snapshot on every call and ignores its argument, so later stages never see
   * dynamic properties changed by an earlier command.
   */
  override suspend fun invoke(devcontainer: Devcontainer): DevcontainerJsonFileDynamicProperties? = dynamicModel
}

/**
 * These are only names for each stage; they share the one cached-model class and add no behaviour.
 */
internal typealias DevcontainerBuildingFacadeUpdateContentDynamicModel = DevcontainerBuildingFacadeCachedDynamicModel
internal typealias DevcontainerBuildingFacadePostCreateDynamicModel = DevcontainerBuildingFacadeCachedDynamicModel
internal typealias DevcontainerBuildingFacadePostStartDynamicModel = DevcontainerBuildingFacadeCachedDynamicModel

/** Lets every container user write the devcontainer folders made as root. */
internal class DevcontainerBuildingFacadeProvideFullAccessToDirs(private val devcontainer: Devcontainer) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = devcontainer.provideFullAccessToDevcontainerDirs()
}
