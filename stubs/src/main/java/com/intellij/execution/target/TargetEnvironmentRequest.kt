// Stand-in for the IDE's TargetEnvironmentRequest (com.intellij.execution.target): what a run needs of a target (the
// folders to upload and download, the ports to bind) before the target's environment is prepared.
package com.intellij.execution.target

interface TargetEnvironmentRequest {
  fun getTargetPlatform(): TargetPlatform
  fun getConfiguration(): TargetEnvironmentConfiguration?
  val uploadVolumes: MutableSet<TargetEnvironment.UploadRoot>
  val downloadVolumes: MutableSet<TargetEnvironment.DownloadRoot>
  val targetPortBindings: MutableSet<TargetEnvironment.TargetPortBinding>
  val localPortBindings: MutableSet<TargetEnvironment.LocalPortBinding>

  fun prepareEnvironment(progressIndicator: TargetProgressIndicator): TargetEnvironment
}
