/*
 * Builds a display list of docker run options from container settings. Port publishing, links and
 * extra hosts (only below settings version 2), volumes, environment variables and raw run options
 * (only from version 2) become option strings. The joined line is then reparsed by the run-option
 * validator and regrouped per option, and the raw list is kept if parsing fails.
 */
@file:JvmName("DockerCliPresentationUtil")

package com.intellij.docker.remote

import com.intellij.docker.agent.cli.model.CliParserBase
import com.intellij.docker.agent.cli.model.DockerRunCliValidator
import com.intellij.docker.agent.settings.DockerLink
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.remote.settings.DockerExtraHost
import com.intellij.util.execution.ParametersListUtil
import org.apache.commons.cli.ParseException

private const val PUBLISH_ALL_PORTS_OPTION: String = "-P"
private const val PUBLISH_PORT_OPTION: String = "-p"
private const val VOLUME_OPTION: String = "-v"
private const val ENV_OPTION: String = "--env"
private const val ADD_HOST_OPTION: String = "--add-host"
private const val LINK_OPTION: String = "--link"

fun DockerContainerSettings.toCliPresentationOptions(): List<String> {
  val options = mutableListOf<String>()
  // Publishing all ports takes precedence, so individual port bindings are not shown when the flag
  // is set.
  if (isPublishAllPorts) {
    options.add(PUBLISH_ALL_PORTS_OPTION)
  }
  else if (portBindings.isNotEmpty()) {
    // All bindings go into one entry, such as "-p 8080:80 -p 443:443", which is harmless because
    // the list is joined with spaces before reparsing.
    options.add(portBindings.joinToString(" ") { it.toCliPresentation() })
  }
  // Links and extra hosts are emitted only below version 2, and raw run options only from version
  // 2, so the two never appear together.
  if (version < 2) {
    options.addAll(links.map { it.toCliPresentation() })
    options.addAll(extraHosts.map { it.toCliPresentation() })
  }
  options.addAll(volumeBindings.map { it.toCliPresentation() })
  // Name and value are escaped as one argument, so values with spaces or quotes survive the later
  // join and parse; a name without a value is given alone.
  options.addAll(envVars.map { "$ENV_OPTION ${ParametersListUtil.escape(it.value?.let { value -> "${it.name}=$value" } ?: it.name)}" })
  if (version >= 2) {
    runCliOptions?.let { options.add(it) }
  }

  return tryReformatDockerRunCliOptions(options)
}

/**
 * Joins the options with spaces and lets the validator parse the line as docker run options.
 * Either parse exception falls back to the unformatted list, so malformed user options still get
 * displayed.
 */
private fun tryReformatDockerRunCliOptions(options: List<String>): List<String> {
  val optionsLine = options.joinToString(" ")
  val reformatted = try {
    DockerRunCliValidator().tryValidateCliOptions(optionsLine).groupByOptions()
  } catch (_: ParseException) {
    options
  } catch (_: CliParserBase.IllegalOptionException) {
    options
  }
  return reformatted
}

private fun DockerPortBindingImpl.toCliPresentation(): String {
  return "$PUBLISH_PORT_OPTION ${this.toCommandLineString()}"
}

private fun DockerVolumeBindingImpl.toCliPresentation(): String {
  return "$VOLUME_OPTION ${this.toCommandLineString()}"
}

/**
 * Uses the "--add-host=host:ip" form, unlike the space-separated form of the other options.
 */
fun DockerExtraHost.toCliPresentation() = "$ADD_HOST_OPTION=$hostname:$ip"

fun DockerLink.toCliPresentation() = "$LINK_OPTION ${name}:${alias}"
