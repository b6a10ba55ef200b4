package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the container lifecycle commands in order: onCreate, updateContent, postCreate, postStart.
 * It completes initializationPromise once the stage named by waitFor has finished.
 */
internal class DevcontainerBuildingFacadeRunLifecycleCommands(
  private val devcontainer: Devcontainer,
  private val model: DevcontainerJsonModel,
  private val initializationPromise: CompletableDeferred<Unit>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(p1: CoroutineScope) {
    try {
      // Read once before onCreateCommand, and all four stages get this same snapshot. If the read
      // throws, no command runs, and the finally block still completes the promise.
      val dynamicModel = devcontainer.currentDynamicModel()

      // Process onCreateCommand.
      model.onCreateCommand?.let {
        // Stages run strictly one after another. A throw from any command skips every later stage
        // and goes straight to the finally block.
        it.executeIn(devcontainer, DevcontainerBuildingFacadeCachedDynamicModel(dynamicModel))
      }

      // If "waitFor" is "onCreateCommand", mark the initialization promise as complete.
      val waitFor = model.waitFor ?: DevcontainerProperties.WaitFor.updateContentCommand
      // A missing waitFor counts as updateContentCommand. If the stage's own command is null, the
      // promise still completes at that point.
      if (waitFor == DevcontainerProperties.WaitFor.onCreateCommand) {
        // complete() on a CompletableDeferred that is already completed returns false and has no
        // effect, so the later calls are harmless.
        initializationPromise.complete(Unit)
      }

      // Process updateContentCommand.
      model.updateContentCommand?.let {
        it.executeIn(devcontainer, DevcontainerBuildingFacadeUpdateContentDynamicModel(dynamicModel))
      }

      // If "waitFor" is "updateContentCommand" (the default), mark the initialization promise as complete.
      if (waitFor == DevcontainerProperties.WaitFor.updateContentCommand) {
        // With the default waitFor, the caller's await returns here, while postCreate and
        // postStart keep running on the agent scope.
        initializationPromise.complete(Unit)
      }

      // Process postCreateCommand.
      model.postCreateCommand?.let {
        it.executeIn(devcontainer, DevcontainerBuildingFacadePostCreateDynamicModel(dynamicModel))
      }

      // Unless "waitFor" is "postStartCommand", mark the initialization promise as complete.
      if (waitFor == DevcontainerProperties.WaitFor.postCreateCommand ||
                waitFor != DevcontainerProperties.WaitFor.postStartCommand) {
        // The first condition is already covered by the second. This completes the promise for
        // every waitFor value except postStartCommand.
        initializationPromise.complete(Unit)
      }

      // Process postStartCommand.
      model.postStartCommand?.let {
        // A failure here still reaches the finally block, so waiters are released whether or not
        // the commands succeed.
        it.executeIn(devcontainer, DevcontainerBuildingFacadePostStartDynamicModel(dynamicModel))
      }
    }
    finally {
      // Always complete the initialization promise, also when a lifecycle command failed
      // or "waitFor" was "postStartCommand".
      initializationPromise.complete(Unit)
    }
  }
}
