/*
 * Builds a Docker Compose target environment from the generic request's upload roots, download
 * roots and port bindings. prepareEnvironment turns each upload root into a bind volume and each
 * download root into a download volume. When download roots exist and a service name is set, it
 * looks up the service's UID and, for a non-root user, changes ownership of every download volume.
 * It then resolves both kinds of port bindings to host and port pairs and builds a
 * DockerComposeEnvironment with the optional CLI command. dockerComposeCliCmd is read only inside
 * prepareEnvironment, so it must be set before that call.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.compose.cli.DockerComposeCliCmd
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.compose.service.commands.SharedVolume
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.compose.changeOwnershipOfVolume
import com.intellij.docker.remote.compose.getServiceUID
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.docker.utils.DockerNetworkUtil
import com.intellij.execution.target.BaseTargetEnvironmentRequest
import com.intellij.execution.target.HostPort
import com.intellij.execution.target.ResolvedPortBinding
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetPlatform
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.net.NetUtils
import java.nio.file.Path
import java.util.UUID

/**
 * Defines remote Docker Compose environment request.
 */
class DockerComposeEnvironmentRequest(val dockerRuntime: RemoteDockerRuntime, configuration: DockerComposeTargetEnvironmentConfiguration) : BaseTargetEnvironmentRequest() {

  var sharedVolume: SharedVolume? = null

  private val configuration: DockerComposeTargetEnvironmentConfiguration

  /**
   * Forwarded unchanged to DockerComposeEnvironment; a null value is passed on as is.
   */
  var dockerComposeCliCmd: DockerComposeCliCmd? = null

  var forceBindServicePorts: Boolean = false

  init {
    this.configuration = configuration
  }

  /**
   * Returns docker configuration used for this request.
   * @return A non-null instance of [DockerComposeTargetEnvironmentConfiguration].
   */
  override fun getConfiguration(): DockerComposeTargetEnvironmentConfiguration {
    return configuration
  }

  /**
   * Returns target platform in which the remote Docker environment is running.
   * @return A non-null instance of [TargetPlatform].
   */
  override fun getTargetPlatform(): TargetPlatform {
    return configuration.state.targetPlatform
  }

  /**
   * Returns the compose service name of the configuration, if any.
   */
  val serviceName: String? by configuration::serviceName

  /**
   * Returns the compose project name of the configuration, if any.
   */
  val projectName: String? by configuration::projectName

  /**
   * Returns a list of Compose configuration files names.
   *
   * @return A non-null instance of [List].
   */
  val configurationFiles: List<String?> by configuration.state::configurationFiles

  /**
   * Prepares remote Docker environment.
   * @return An instance of [TargetEnvironment].
   */
  override fun prepareEnvironment(progressIndicator: TargetProgressIndicator): TargetEnvironment {
    val uploadVolumes = uploadVolumes

    // Keys stay the original root objects, so the environment can match each requested root to its
    // bind volume, whose container path comes from resolving the root's target path.
    val resolvedUploadVolumes = uploadVolumes.associateWith { uploadVolume: TargetEnvironment.UploadRoot ->
      val targetRoot = DockerComposeEnvironment.resolve(uploadVolume.targetRootPath)
      DockerComposeEnvironment.DockerComposeBindVolume(uploadVolume.localRootPath, targetRoot)
    }
    val downloadVolumes = downloadVolumes

    val resolvedDownloadVolumes = downloadVolumes.associateWith { downloadVolume: TargetEnvironment.DownloadRoot ->
      val resolvedTargetRoot = DockerComposeEnvironment.resolve(downloadVolume.targetRootPath)
      // A download root without a local path gets a new temporary directory with a random UUID
      // prefix, so every such root gets a distinct local location.
      val localRootPath = downloadVolume.localRootPath
                          ?: FileUtil.createTempDirectory(UUID.randomUUID().toString(), null).toPath()
      DockerComposeEnvironment.DockerComposeDownloadVolume(this, localRootPath, resolvedTargetRoot)
    }

    // Download volumes must be owned by the service user unless it is root.
    if (resolvedDownloadVolumes.isNotEmpty()) {
      // Without a service name the whole ownership step is skipped.
      val serviceName = serviceName
      if (serviceName != null) {
        val composeFilePaths = configurationFiles.map { Path.of(it) }
        val envs = DockerComposeCliUtil.collectEnvironmentVariablesMap(configuration.envsData)

        // The same compose files, environment variables and project name are passed here and to
        // changeOwnershipOfVolume, so the UID lookup and the ownership change address the same
        // service.
        val serviceUID = getServiceUID(dockerRuntime, composeFilePaths, envs, serviceName, projectName)
        progressIndicator.addSystemLine(DockerBundle.message("DockerCompose.service.user.uid.0", serviceUID))

        // The UID is compared as a string: "0" skips the loop, while a value such as "1000" runs
        // one ownership change per download volume.
        if (serviceUID != "0") {
          for (volume in resolvedDownloadVolumes.entries) {
            val volume = volume.value
            changeOwnershipOfVolume(dockerRuntime, composeFilePaths, envs, serviceName, serviceUID,
                                    volume.volumeName, volume.targetRoot, projectName)
          }
        }
      }
    }

    val resolvedLocalPortBindings = localPortBindings.associateWith { localPortBinding ->
      ResolvedPortBinding(
        HostPort("0.0.0.0", localPortBinding.local),
        HostPort(DockerNetworkUtil.getHostAddress(dockerRuntime.account), localPortBinding.local))
    }

    val resolvedTargetPortBindings = targetPortBindings.associateWith { targetPortBinding ->
      ResolvedPortBinding(
        HostPort("127.0.0.1", targetPortBinding.local ?: NetUtils.tryToFindAvailableSocketPort()),
        HostPort("0.0.0.0", targetPortBinding.target)
      )
    }

    val dockerEnvironment = DockerComposeEnvironment(this,
                                                     dockerRuntime.project,
                                                     resolvedUploadVolumes,
                                                     resolvedDownloadVolumes,
                                                     resolvedLocalPortBindings,
                                                     resolvedTargetPortBindings,
                                                     dockerComposeCliCmd)
    // environmentPrepared runs only after the environment is fully built and before it is
    // returned.
    environmentPrepared(dockerEnvironment, progressIndicator)
    return dockerEnvironment
  }
}
