// Stand-in for the IDE's BaseTargetEnvironmentRequest (com.intellij.execution.target): a request holding the volumes
// and port bindings asked for, and telling its listeners when the environment is prepared.
package com.intellij.execution.target

abstract class BaseTargetEnvironmentRequest : TargetEnvironmentRequest {
  override val uploadVolumes: MutableSet<TargetEnvironment.UploadRoot> = LinkedHashSet()
  override val downloadVolumes: MutableSet<TargetEnvironment.DownloadRoot> = LinkedHashSet()
  override val targetPortBindings: MutableSet<TargetEnvironment.TargetPortBinding> = LinkedHashSet()
  override val localPortBindings: MutableSet<TargetEnvironment.LocalPortBinding> = LinkedHashSet()

  private val listeners = mutableListOf<(TargetEnvironment, TargetProgressIndicator) -> Unit>()

  fun onEnvironmentPrepared(listener: (TargetEnvironment, TargetProgressIndicator) -> Unit) {
    listeners += listener
  }

  protected fun environmentPrepared(environment: TargetEnvironment, progressIndicator: TargetProgressIndicator) {
    listeners.forEach { it(environment, progressIndicator) }
  }
}
