/*
 * Lists one Docker server's devcontainer backends inside a collapsible UI group and removes
 * selected ones from the shared volume. createComponent builds the panel and calls init, which
 * connects an agent on this section's lifetime and hands the agent to the listing closure. If
 * listing fails, setStatus replaces the content with an error comment. deleteSelected runs rm -rf
 * on the shared volume, via a helper image, for the names in mySelectedBackends. dispose ends the
 * lifetime and with it the launched work.
 */
package com.intellij.clouds.docker.gateway.ui

import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.utils.HelperImage
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.devcontainers.DevcontainersSharedVolume
import com.intellij.docker.agent.util.performCommandOnVolume
import com.intellij.docker.agent.util.safeCatching
import com.intellij.docker.agent.withAgent
import com.intellij.docker.connection.getSshId
import com.intellij.docker.createAgent
import com.intellij.docker.ui.utils.setContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import javax.swing.JComponent
import kotlinx.serialization.json.Json

internal class BackendsSection(parentLifetime: Lifetime,
                               val dockerServer: RemoteServer<DockerCloudConfiguration>) : Disposable {
  /**
   * A nested lifetime lets dispose stop only this section's coroutines, while terminating the
   * parent still stops them too.
   */
  private val myLifetime = parentLifetime.createNested()

  companion object {
    internal val logger = Logger.getInstance(BackendsSection::class.java)

    // Each backend entry is "<directory name>%DIRECTORY_NAME_END_MARKER%<json info>", entries end with %BACKEND_INFO_END_MARKER%;
    // entries without info are skipped.
    internal fun backendsInfoFromOutput(output: String): Map<String, BackendInfo> {
      // For
      // "a%DIRECTORY_NAME_END_MARKER%{..}%BACKEND_INFO_END_MARKER%b%DIRECTORY_NAME_END_MARKER%%BACKEND_INFO_END_MARKER%",
      // the result holds only "a", because "b" has blank info.
      return output.split("%BACKEND_INFO_END_MARKER%")
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .associate {
          // associate overwrites earlier keys, so a repeated directory name keeps the later entry.
          val dirData = it.split("%DIRECTORY_NAME_END_MARKER%").asPairOrError()
          Pair(dirData.first, dirData.second)
        }
        .filterValues { it.takeIf { it.isNotBlank() } != null }
        .mapValues { json.decodeFromString(BackendInfo.serializer(), it.value) }
    }

    private val json = Json {
      // Extra JSON fields are skipped instead of making decoding fail.
      ignoreUnknownKeys = true
    }
  }

  val myWrapper = BorderLayoutPanel()

  /**
   * These names go as-is into the rm -rf arguments in deleteSelected.
   */
  val mySelectedBackends = mutableSetOf<String>()

  fun createComponent(): JComponent {
    // Starts loading before the panel is returned, so myWrapper shows the connecting status
    // straight away.
    init()
    return panel {
      collapsibleGroup(dockerServer.name) {
        row {
          cell(myWrapper).align(Align.FILL)
        }
      }.expanded = true
    }
  }

  suspend fun deleteSelected() {
    if (mySelectedBackends.isEmpty()) return
    val conf = dockerServer.configuration
    conf.createAgent().withAgent {
      // Without a shared volume there is nothing to delete, so this returns silently.
      val sharedVolume = DevcontainersSharedVolume.getSharedVolume(this) ?: return@withAgent
      // Checked again after connecting, because the mutable set may have changed meanwhile.
      if (mySelectedBackends.isEmpty()) return@withAgent
      val image = HelperImage.ExecuteCommandOnVolume.tag
      val cmd = arrayOf("rm", "-rf", *mySelectedBackends.toTypedArray())
      val cmdRes = performCommandOnVolume(image, sharedVolume, cmd)
      // A failure is only logged and not thrown, and the log records whether an SSH id is set.
      if (cmdRes.exitCode != 0) {
        logger.warn(
          """
            Cannot remove backends.
          
            ssh: ${dockerServer.getSshId() != null}
            exit code: ${cmdRes.exitCode}
            error: ${cmdRes.stdErr.joinToString("\n")}
          """.trimIndent()
        )
      }
    }
  }

  override fun dispose() {
    myLifetime.terminate()
  }

  private fun init() {
    setStatus(DockerGatewayBundle.message("DockerGateway.connecting"))
    myLifetime.launch {
      safeCatching {
        // The listing closure shows the backends on the shared volume, or the empty state.
        dockerServer.configuration.createAgent().withAgent {
          BackendsSectionListBackends(this@BackendsSection).invoke(this)
        }
      }.onFailure {
        // Falls back to the cause's message, then to fixed text, so the status is never empty.
        setStatus(it.message ?: it.cause?.message ?: "Unknown error")
      }
    }
  }

  internal fun setStatus(statusText: String) {
    myWrapper.setContent(panel {
      row {
        comment(statusText).align(Align.CENTER)
      }
    })
  }
}
