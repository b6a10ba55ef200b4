/*
 * Looks up the shared devcontainers volume on the given agent, runs the shell script on it through
 * the helper image, parses the output into backend entries and renders them in the section's
 * wrapper. The checkbox state is kept in the section's selected set, not in this object.
 */
package com.intellij.clouds.docker.gateway.ui

import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.utils.HelperImage
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.devcontainers.DevcontainersSharedVolume
import com.intellij.docker.agent.util.performCommandOnVolume
import com.intellij.docker.connection.getSshId
import com.intellij.docker.ui.utils.setContent
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel

/**
 * Lists the backends found on the shared devcontainers volume as checkboxes,
 * or shows the empty state when there is nothing to list.
 */
internal class BackendsSectionListBackends(private val section: BackendsSection) : suspend (DockerAgent) -> Unit {
  override suspend fun invoke(agent: DockerAgent) {
    // A null volume skips the command entirely and falls through to the empty state.
    val sharedVolume = DevcontainersSharedVolume.getSharedVolume(agent)

    val backendsInfo = sharedVolume?.let {
      val result = agent.performCommandOnVolume(HelperImage.ExecuteCommandOnVolume.tag,
                                                it, arrayOf("sh", "-c", SCRIPT))
      if (result.exitCode != 0) {
        BackendsSection.logger.warn("""
                Cannot get backends.
                
                ssh: ${section.dockerServer.getSshId() != null}
                exit code: ${result.exitCode}
                error: ${result.stdErr.joinToString("\n")}
              """.trimIndent())
        // error throws IllegalStateException, so a failed command never reaches the empty state or
        // the panel; stderr is joined with <br> here but with newlines in the log.
        error(result.stdErr.joinToString("<br>"))
      }
      // takeIf turns an empty parse result into null, so it is handled the same way as a missing
      // volume or a null parse.
      BackendsSection.backendsInfoFromOutput(result.stdOut.joinToString("\n"))?.takeIf { it.isNotEmpty() }
    }

    if (backendsInfo == null) {
      section.setStatus(DockerGatewayBundle.message("ManageDevcontainerBackendsDialog.empty.state"))
    } else {
      section.myWrapper.setContent(panel {
        backendsInfo.forEach { (dir, info) ->
          row {
            // The label is name, version and build number in parentheses, then one (os/arch) pair
            // per launch entry, for example two launches give "(linux/amd64) (linux/arm64)".
            checkBox(info.run {
              "$name $version ($buildNumber) ${
                launch.joinToString(" ") { "(${it.os}/${it.arch})" }
              }"
            }).bindSelected({ section.mySelectedBackends.contains(dir) }, { selected ->
              if (selected) section.mySelectedBackends.add(dir) else section.mySelectedBackends.remove(dir)
            })
          }
        }
      })
    }
  }
}
