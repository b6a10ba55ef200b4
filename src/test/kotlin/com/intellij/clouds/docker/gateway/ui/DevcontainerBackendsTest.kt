/*
 * Drives BackendsSection and DevcontainerBackendSelectionComponent against a live engine and the
 * real shared devcontainer volume, finding their controls by walking the Swing trees. One test
 * puts a fake backend folder with a product-info.json on the volume, waits for the section to list
 * it, selects and deletes it, then lists the volume. The other makes a labelled container whose
 * model names the script backend and checks which IDE is preselected.
 */
package com.intellij.clouds.docker.gateway.ui

import com.intellij.clouds.docker.gateway.ui.backendSelection.DevcontainerBackendSelectionComponent
import com.intellij.clouds.docker.gateway.utils.HelperImage
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.devcontainers.DevcontainersSharedVolume
import com.intellij.docker.agent.devcontainers.DockerDevcontainer
import com.intellij.docker.agent.util.performCommandOnVolume
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Container
import javax.swing.JCheckBox
import javax.swing.SwingUtilities
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** The backend offered for a devcontainer, and the backends on the shared volume listed and deleted. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DevcontainerBackendsTest {
  /**
   * Containers made here carry this label, so cleanUp can find and force-remove them.
   */
  private val label = "com.intellij.clouds.docker.gateway.backends"
  private val backendDir = "test-backend"
  private val agent = connectTestAgent()
  private val volume = runBlocking { DevcontainersSharedVolume.getOrCreateSharedVolume(agent) }

  @AfterAll
  fun cleanUp() {
    // Removes the backend folder as well, in case the test stopped before its delete.
    runBlocking { agent.performCommandOnVolume(HelperImage.ExecuteCommandOnVolume.tag, volume, arrayOf("rm", "-rf", backendDir)) }
    agent.dockerClient.listContainersCmd().withShowAll(true).withLabelFilter(listOf(label)).exec().forEach {
      agent.dockerClient.removeContainerCmd(it.id).withForce(true).exec()
    }
    agent.disconnect()
  }

  /**
   * Every descendant, each followed by its own children.
   */
  private fun Container.all(): List<java.awt.Component> = components.flatMap { listOf(it) + ((it as? Container)?.all() ?: emptyList()) }

  @Test
  fun `the backends on the shared volume are listed, and the selected one is deleted`() = runBlocking {
    // The checkbox text waited for below is made of name, version, buildNumber and the launch
    // entry's os and arch; other is an extra key beside them.
    val info = """{"name":"Test IDE","version":"1.0","buildNumber":"100.1","launch":[{"os":"Linux","arch":"amd64"}],"other":1}"""
    val put = agent.performCommandOnVolume(HelperImage.ExecuteCommandOnVolume.tag, volume,
                                           arrayOf("sh", "-c", "mkdir -p $backendDir && echo '$info' > $backendDir/product-info.json"))
    assertEquals(0, put.exitCode, put.stdErr.joinToString())
    val type = DockerCloudType.getInstance()
    val section = BackendsSection(LifetimeDefinition(), RemoteServerImpl("backends", type, type.createDefaultConfiguration()))
    section.createComponent()
    // Polls up to 300 times at 100 ms, about 30 s, since the list is not filled at once. On
    // timeout the error shows the editor panes' text, or the class names of whatever is there.
    val checkBox = (1..300).firstNotNullOfOrNull {
      Thread.sleep(100)
      section.myWrapper.all().filterIsInstance<JCheckBox>().firstOrNull { it.text == "Test IDE 1.0 (100.1) (Linux/amd64)" }
    } ?: error("not listed: " + section.myWrapper.all().map { (it as? javax.swing.JEditorPane)?.text ?: it.javaClass.simpleName })
    checkBox.isSelected = true
    (SwingUtilities.getAncestorOfClass(DialogPanel::class.java, checkBox) as DialogPanel).apply()
    section.deleteSelected()
    section.dispose()
    val listed = agent.performCommandOnVolume(HelperImage.ExecuteCommandOnVolume.tag, volume, arrayOf("ls"))
    // ls prints the volume's top level; the folder name must be gone from it.
    assertFalse(backendDir in listed.stdOut, listed.stdOut.toString())
  }

  @Test
  fun `the IDEs offered have the one the devcontainer's customizations name selected`() = runBlocking {
    val model = """{"image":"busybox:latest","customizations":{"jetbrains":{"backend":"script"}}}"""
    val id = agent.dockerClient.createContainerCmd("busybox:latest")
      .withLabels(mapOf(label to "1", "com.intellij.devcontainer.model" to model)).exec().id
    val devcontainer = DockerDevcontainer(agent.findContainer(id).getOrThrow())
    val component = DevcontainerBackendSelectionComponent()
    val dialogPanel = panel { component.installTo(this) }
    // A host whose fileAccessor throws if it is read.
    val host = object : HighLevelHostAccessor { override val fileAccessor get() = error("not used") }
    component.awaitInitialization(host, devcontainer)
    assertEquals(IntelliJPlatformProduct.SCRIPT_BACKEND, component.getSelectedIde().product)
    val combo = dialogPanel.all().filterIsInstance<ComboBox<*>>().single()
    // One entry per IntelliJPlatformProduct with showInGateway set.
    assertEquals(IntelliJPlatformProduct.entries.filter { it.showInGateway }.size, combo.itemCount)
  }
}
