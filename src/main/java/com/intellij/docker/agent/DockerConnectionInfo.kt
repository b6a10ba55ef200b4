package com.intellij.docker.agent

import com.intellij.docker.agent.util.ParametersListParser
import com.intellij.docker.agent.util.Platform
import com.intellij.docker.agent.util.fixApiUrlSchema
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.toSystemIndependentName
import com.intellij.docker.agent.util.unquote
import org.jetbrains.annotations.VisibleForTesting
import org.slf4j.LoggerFactory
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

private val logger by lazy {
  LoggerFactory.getLogger(DockerConnectionInfo::class.java)
}

private const val DOCKER_OPTS_FILE_PATH = "/etc/default/docker"
private const val DOCKER_OPTS_INIT_VAR_PREFIX = "DOCKER_OPTS="
private const val TLS_CERT_OPTION = "--tlscert"
private const val HOST_OPTION_LONG = "--host"
private const val HOST_OPTION = "-H"

fun DockerConnectionInfo.createEnvVars(): Map<String, String> {
  return mutableMapOf<String, String>().apply {
    val apiUrlValue = apiUrl.nullize()
    if (apiUrlValue != null) {
      put("DOCKER_HOST", apiUrlValue.fixApiUrlSchema())
    }
    val certificatesPathValue = certificatesPath.nullize()
    if (certificatesPathValue != null) {
      // TLS verification is switched on only when a certificate path is present, with no separate
      // flag.
      put("DOCKER_TLS_VERIFY", "1")
      put("DOCKER_CERT_PATH", certificatesPathValue)
    }
  }.toMap()
}

/**
 * Attempts to load the default Docker connection info.
 * @return a connection info odj or null if can't load actual params
 */
fun loadDockerConnectionDefaults(): DockerConnectionInfo? {
  return fromEnvVars() ?: fromDockerOptsFile()
}

private fun fromEnvVars(): DockerConnectionInfo? {
  // An unset DOCKER_HOST returns null so the caller falls back to the options file.
  // DOCKER_TLS_VERIFY then counts as set for any value, "0" included.
  val dockerHost = System.getenv("DOCKER_HOST") ?: return null

  val tlsIsRequired = System.getenv("DOCKER_TLS_VERIFY") != null
  val certPath = if (tlsIsRequired) System.getenv("DOCKER_CERT_PATH") else null

  return DockerConnectionInfo(
    apiUrl = dockerHost.replaceAnyHost(),
    certificatesPath = certPath.nullize()?.replaceLinuxHome(),
  )
}

private fun String.replaceAnyHost() = replace("0.0.0.0", "127.0.0.1")
private fun String.replaceLinuxHome(): String =
  if (Platform.isUnix() && startsWith("~"))
    System.getProperty("user.home") + substringAfter("~")
  else
    this

@Throws(IOException::class)
private fun loadLines(): List<String> = InputStreamReader(FileInputStream(DOCKER_OPTS_FILE_PATH), Charset.defaultCharset()).use(InputStreamReader::readLines)

private fun fromDockerOptsFile(): DockerConnectionInfo? {
  if (!Platform.isLinux()) return null
  return try {
    with(loadLines()) {
      // The first DOCKER_OPTS line that yields a host wins. Lines without a host option give null
      // and are skipped.
      filter { it.startsWith(DOCKER_OPTS_INIT_VAR_PREFIX) }.firstNotNullOfOrNull {
        val initVar = it.substringAfter(DOCKER_OPTS_INIT_VAR_PREFIX).unquote()
        parseInitVar(initVar)
      }
    }
  }
  catch (ex: IOException) {
    // A missing or unreadable file is logged at debug level and treated as no defaults.
    logger.debug(ex.message, ex)
    null
  }
}

/**
 * `initVar` value example, a docker's initVar can contain other irrelevant variables:
 * ```
 * --userns-remap=default --storage-driver=overlay --host=tcp://0.0.0.0:2375 --tlscert /etc/docker/cert.pem --tlskey /etc/docker/key.pem
 * ```
 */
@VisibleForTesting
fun parseInitVar(initVar: String): DockerConnectionInfo? {
  var host: String? = null
  var certsFolder: String? = null

  iterateOptionKeyValues(initVar, setOf(HOST_OPTION, HOST_OPTION_LONG, TLS_CERT_OPTION)) { key, value ->
    when (key) {
      HOST_OPTION,
      HOST_OPTION_LONG -> host = value
      TLS_CERT_OPTION -> {
        // Keeps the certificate file's directory, so /etc/docker/cert.pem gives /etc/docker. A
        // name without a slash gives "" and leaves certsFolder unchanged.
        val mayBeFolder = value.toSystemIndependentName().substringBeforeLast('/', missingDelimiterValue = "")
        if (mayBeFolder.isNotEmpty()) {
          certsFolder = mayBeFolder
        }
      }
    }
  }

  // Without a host option no info is returned, even if a certificate was found.
  return host?.let {
    DockerConnectionInfo(apiUrl = it.replaceAnyHost(), certificatesPath = certsFolder?.replaceLinuxHome())
  }
}

private fun iterateOptionKeyValues(initVar: String, keysFilter: Set<String>, handler: (k: String, v: String) -> Unit) {
  // Remembers a matching key written without '=' so that the following token becomes its value, as
  // in "--tlscert /etc/docker/cert.pem".
  var prevMatchingKey: String? = null
  for (part in ParametersListParser.parse(initVar)) {
    val prevKey = prevMatchingKey
    // The token right after a bare matching key is always used as its value, even if it looks like
    // another option.
    if (prevKey != null) {
      handler(prevKey, part)
      prevMatchingKey = null
      continue
    }
    val keyName = part.substringBefore('=', missingDelimiterValue = "").nullize()
    if (keyName != null) {
      if (keysFilter.contains(keyName)) {
        handler(keyName, part.substringAfter('=', missingDelimiterValue = part))
      }
    }
    else {
      if (keysFilter.contains(part)) {
        prevMatchingKey = part
      }
    }
  }
}
