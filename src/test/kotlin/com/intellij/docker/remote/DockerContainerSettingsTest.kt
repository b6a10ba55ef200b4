/*
 * Covers the container settings of the Docker interpreter: their docker run line, the presentation
 * option list, the upgrade to VERSION_2 run options, a round trip through the settings editor, and
 * validation of an extra host. A shared helper builds default settings for a project at
 * /work/project, then adds one network mode, port binding, link, extra host and variable.
 */
package com.intellij.docker.remote

import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerLinkImpl
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.remote.settings.DockerExtraHost
import com.intellij.docker.remote.settings.DockerExtraHostConfigurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.impl.ProjectImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DockerContainerSettingsTest {
  private val project = ProjectImpl("test", "/work/project")

  /**
   * The defaults already map the project folder to /opt/project, which shows up in both printed
   * forms.
   */
  private fun settings() = DockerContainerSettings.defaultSettings(project).apply {
    networkMode = "host"
    portBindings.add(DockerPortBindingImpl(hostPort = 8080, containerPort = 80))
    links.add(DockerLinkImpl("db", "database"))
    extraHosts.add(DockerExtraHost().apply { hostname = "example.test"; ip = "10.0.0.7" })
    envVars.add(DockerEnvVarImpl("GREETING", "hello world"))
  }

  @Test
  fun `settings print as a docker run line, and upgrade to run options`() {
    val settings = settings()
    // The port prints with an empty host IP before the host port, as :8080:80. The variable's
    // value is printed unquoted.
    assertEquals("--net=\"host\" -p :8080:80 --link db:database --add-host example.test:10.0.0.7 -v /work/project:/opt/project " +
                 "-e GREETING=hello world", DockerContainerSettings.settingsToCli(settings))
    // The presentation uses a different order, with the variable first and the port last. Values
    // with spaces are quoted.
    assertEquals(listOf("--env \"GREETING=hello world\"", "--add-host example.test:10.0.0.7", "--volume=/work/project:/opt/project",
                        "--link db:database", "--publish 8080:80"), settings.toCliPresentationOptions())

    DockerContainerSettings.upgradeSettings(project, settings, DockerContainerSettings.VERSION_2)
    assertEquals(DockerContainerSettings.VERSION_2, settings.version)
    // After the upgrade, runCliOptions holds an empty entrypoint, --rm, the network, the link and
    // the host. Port, volume and variable are not in it.
    assertEquals("--entrypoint= --rm --network=host --link db:database --add-host=example.test:10.0.0.7", settings.runCliOptions)
  }

  @Test
  fun `a variable without a value is printed back without one`() {
    // from gives a variable with no value, which is printed as the bare name.
    val settings = DockerContainerSettings().apply { envVars.add(DockerEnvVarImpl.from("FROMHOST")) }
    assertEquals("-e FROMHOST", DockerContainerSettings.settingsToCli(settings))
  }

  @Test
  fun `the editor gives back what it was given, and refuses an unknown run option`() {
    val settings = settings().also { DockerContainerSettings.upgradeSettings(project, it, DockerContainerSettings.VERSION_2) }
    val editor = DockerInterpreterContainerSettingsEditor(null)
    editor.resetFrom(settings)
    assertNull(editor.doValidate())
    val applied = DockerContainerSettings()
    editor.applyTo(applied)
    // The editor must rebuild the upgraded settings exactly, as judged by equals.
    assertEquals(settings, applied)

    settings.runCliOptions = "--rm --no-such-option"
    editor.resetFrom(settings)
    // The unknown option makes validation return an error instead of null.
    assertNotNull(editor.doValidate())
    // The presentation keeps the options it can't regroup as they are.
    assertEquals("--rm --no-such-option", settings.toCliPresentationOptions().last())
  }

  @Test
  fun `an extra host needs a hostname and an IP address`() {
    val host = DockerExtraHost().apply { hostname = "a.test"; ip = "10.0.0.1" }
    val configurable = DockerExtraHostConfigurable(host)
    configurable.reset()
    (configurable.createComponent()!!.components.filterIsInstance<javax.swing.JTextField>().first()).text = ""
    // apply must throw and leave the host's fields unchanged.
    assertThrows<ConfigurationException> { configurable.apply() }
    assertEquals("a.test", host.hostname)
  }
}
