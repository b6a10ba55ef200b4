// Stand-in for the IDE's TargetEnvironment (com.intellij.execution.target): a prepared target, with its volumes and
// port bindings resolved, that starts processes.
package com.intellij.execution.target

import com.intellij.openapi.progress.ProgressIndicator
import java.nio.file.Path

abstract class TargetEnvironment(open val request: TargetEnvironmentRequest) {
  /** A path on the target: a temporary folder made for the run, or a given one. */
  sealed class TargetPath {
    data class Temporary(val hint: String? = null, val parentDirectory: String? = null) : TargetPath()
    data class Persistent(val absolutePath: String) : TargetPath()
  }

  data class UploadRoot(val localRootPath: Path, val targetRootPath: TargetPath)
  data class DownloadRoot(val localRootPath: Path?, val targetRootPath: TargetPath)
  data class TargetPortBinding(val local: Int?, val target: Int)
  data class LocalPortBinding(val local: Int, val target: Int?)

  interface Volume {
    val localRoot: Path
    val targetRoot: String
  }

  interface UploadableVolume : Volume {
    fun upload(relativePath: String, targetProgressIndicator: TargetProgressIndicator)
  }

  interface DownloadableVolume : Volume {
    fun download(relativePath: String, progressIndicator: ProgressIndicator?)
  }

  abstract val uploadVolumes: Map<UploadRoot, UploadableVolume>
  abstract val downloadVolumes: Map<DownloadRoot, DownloadableVolume>
  abstract val targetPortBindings: Map<TargetPortBinding, ResolvedPortBinding>
  abstract val localPortBindings: Map<LocalPortBinding, ResolvedPortBinding>
  abstract val targetPlatform: TargetPlatform

  abstract fun createProcess(commandLine: TargetedCommandLine, indicator: ProgressIndicator?): Process

  abstract fun shutdown()
}
