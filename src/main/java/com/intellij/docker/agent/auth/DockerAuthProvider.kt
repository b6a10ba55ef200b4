/*
 * Resolves Docker registry credentials by reading config.json from a given folder and running
 * external docker-credential-* programs through DockerHelperRunner. getAuthConfig re-parses the
 * config on every call, tries the per-host helper named under credHelpers first, and then falls
 * back to the global store named by credsStore or credStore. listAllSupportedHosts runs `list` on
 * every distinct helper and store and joins their host keys. Helper `get` output that failed to
 * parse is remembered per instance, so the same output is later dropped without another parse
 * attempt.
 */
package com.intellij.docker.agent.auth

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.github.dockerjava.api.model.AuthConfig
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.readJsonTree
import java.io.File
import java.io.IOException

/**
 * Only implements `get` and `list` of docker-credential-* helpers.
 */
interface DockerAuthProvider {
  /**
   * Returns null if Docker helpers/stores are not found.
   */
  suspend fun getAuthConfig(host: String): AuthConfig?

  /**
   * Returns an empty list if Docker helpers/stores are not found.
   */
  suspend fun listAllSupportedHosts(): List<String>

  companion object {
    const val HELPER_EXECUTABLE_PREFIX = "docker-credential-"
  }

  class Default(cliFacade: DockerCliFacade, private val configFolderPath: String?) : DockerAuthProvider {
    /**
     * Shared across all hosts and helpers of this instance and only ever added to, so the same bad
     * output from any helper returns null at once.
     */
    private val cachedErrorGetOutputs = ArrayList<String>()

    private val runner = DockerHelperRunner(cliFacade)

    override suspend fun getAuthConfig(host: String): AuthConfig? {
      if (host.isBlank()) return null

      val config = parseDockerConfig() ?: return null
      // The store is consulted only when no per-host helper is configured or the helper yields
      // null from a launch failure, a parse failure or cached bad output.
      return getAuthFromHelper(config, host) ?: getAuthFromStore(config, host)
    }

    override suspend fun listAllSupportedHosts(): List<String> {
      val config = parseDockerConfig() ?: return emptyList()

      // Only the host keys are kept and the usernames are dropped; a host listed by two helpers
      // appears twice because the lists are concatenated, not merged.
      return allHelpersAndStores(config).flatMap { helper -> listSupportedHostsAndUsers(helper).keys }
    }

    private suspend fun getAuthFromHelper(config: JsonNode, host: String): AuthConfig? {
      val helperName = credHelperForHost(config, host) ?: return null
      return parseHelperGetOutput(helperName, host)
    }

    private suspend fun getAuthFromStore(config: JsonNode, host: String): AuthConfig? {
      val storeName = credStore(config) ?: return null
      return parseHelperGetOutput(storeName, host)
    }

    /** `helperName` is without the `docker-credential-` prefix.  */
    private suspend fun listSupportedHostsAndUsers(helperName: String): Map<String, String> {
      // A failed launch gives an empty map, so one broken helper does not remove the hosts
      // reported by the others.
      val message = try {
        doLaunchHelperList(helperName)
      } catch (e: Exception) {
        logger.warn("Can't launch `list` for helper $helperName", e)
        return emptyMap()
      }
      if (logger.isTraceEnabled) logger.trace("`$helperName list` returned `$message`")
      try {
        // The output must be a flat JSON object whose keys and values are both strings; any nested
        // or non-string value makes the parse fail.
        val hostsAndUsers: Map<String, String> = message.mapJsonTo(object : TypeReference<Map<String, String>>() {})
        return hostsAndUsers
      }
      catch (e: Exception) {
        logger.warn("Can't parse helper `list` response from $helperName: `$message`", e)
        return emptyMap()
      }
    }

    /** `helperName` is without the `docker-credential-` prefix.  */
    private suspend fun parseHelperGetOutput(helperName: String, host: String): AuthConfig? {
      val message = try {
        doLaunchHelperGet(helperName, host)
      }
      catch (e: Exception) {
        logger.warn("Can't launch `get` for helper `$helperName` for host: $host", e)
        return null
      }
      // This check runs before the trace log and the parse, so a known bad output is skipped
      // quietly.
      if (cachedErrorGetOutputs.contains(message)) {
        return null
      }
      if (logger.isTraceEnabled) logger.trace("`$helperName get $host` returned `$message`")

      try {
        return message.mapJsonTo<HelperCredentials>().toAuthConfig()
      }
      catch (e: Exception) {
        logger.warn("Can't parse helper `get` response from $helperName for host: $host: `$message`", e)
        // Only parse failures are cached; launch failures are retried on the next call.
        cachedErrorGetOutputs.add(message)
        return null
      }
    }

    @Throws(IOException::class)
    private suspend fun doLaunchHelperGet(helper: String, host: String): String {
      // Per the Docker credential helper protocol, the host is written to the helper's standard
      // input rather than passed as an argument.
      return runner.executeCredentialsHelper(helper = helperExecutable(helper), args = listOf("get"), input = host)
    }

    @Throws(IOException::class)
    private suspend fun doLaunchHelperList(helper: String): String {
      return runner.executeCredentialsHelper(helper = helperExecutable(helper), args = listOf("list"))
    }

    /**
     * For example, "pass" becomes "docker-credential-pass".
     */
    private fun helperExecutable(helper: String): String = "$HELPER_EXECUTABLE_PREFIX$helper"

    private fun parseDockerConfig(): JsonNode? {
      // A null path, a missing folder or a missing config.json all give null with a single
      // warning.
      val configFile: File = configFolderPath?.let { File(it) }?.takeIf { it.exists() && it.isDirectory }?.let { File(it, "config.json") }
                               ?.takeIf { it.exists() && it.isFile }
                             ?: return null.also { logger.warn("Can't access config file in folder: $configFolderPath") }
      return try {
        configFile.readJsonTree()
      }
      catch (e: IOException) {
        logger.warn("Can't read config file at $configFile", e)
        null
      }
    }

    private companion object {
      private const val CRED_HELPERS_NODE = "credHelpers"
      private const val CRED_STORE_NODE_OLD = "credsStore"
      private const val CRED_STORE_NODE_NEW = "credStore"

      private fun credHelperForHost(config: JsonNode, host: String): String? {
        return config.get(CRED_HELPERS_NODE)?.get(host)?.safeAsText()
      }

      private fun credStore(config: JsonNode): String? {
        // The old key is read first, so if both keys are present, credsStore wins.
        val node = config.get(CRED_STORE_NODE_OLD) ?: config.get(CRED_STORE_NODE_NEW)
        return node?.safeAsText()
      }

      private fun allHelpersAndStores(config: JsonNode): Set<String> {
        val result = mutableListOf<String?>()
        result.add(credStore(config))
        val helpers = config.get(CRED_HELPERS_NODE)
        if (helpers != null) {
          // credHelpers maps hosts to helper names, so the helper names are the node's values
          for (helper in helpers) {
            helper.safeAsText()?.let { result.add(it) }
          }
        }
        // Converting to a set runs `list` only once for a helper shared by several hosts, and the
        // store stays first in iteration order.
        return result.filterNotNull().toSet()
      }

      /**
       * Numbers, objects and other non-text nodes give null instead of their text form.
       */
      private fun JsonNode.safeAsText(): String? = if (isMissingNode || !isTextual) null else asText()
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class HelperCredentials {
      /**
       * These names match the JSON that `get` prints, and any other fields are ignored because of
       * the annotation above the class.
       */
      @JsonProperty("ServerURL")
      var host: String? = null

      @JsonProperty("Username")
      var username: String? = null

      @JsonProperty("Secret")
      var secret: String? = null

      fun toAuthConfig(): AuthConfig {
        return AuthConfig()
          .withRegistryAddress(host)
          .withUsername(username)
          .apply {
            // The username "<token>" marks the secret as an identity token; any other username,
            // including null, stores it as a password.
            if (username == "<token>") {
              withIdentityToken(secret)
            }
            else {
              withPassword(secret)
            }
          }
      }
    }
  }

  /**
   * Creates a DockerAuthProvider instance.
   */
  fun interface Creator {
    fun create(dockerConfigPath: String?): DockerAuthProvider
  }
}
