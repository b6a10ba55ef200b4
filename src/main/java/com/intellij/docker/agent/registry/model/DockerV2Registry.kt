/*
 * Builds a DockerRegistry client for a Docker Registry V2 server by feeding credential checks,
 * auth headers, catalog listing and tag listing into DockerRegistryBase's builder. The auth header
 * comes from probing /v2/ without credentials. A 401 whose WWW-Authenticate names a realm and a
 * service leads to a token request and a bearer header. A success, or a 401 without those values,
 * falls back to basic auth. Repositories come from /v2/_catalog and tags from
 * /v2/<name>/tags/list, each with the header taken from the builder context.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.basicAuth
import com.intellij.docker.agent.util.bearerAuth
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.withHttpsProtocolIfWithoutProtocol
import java.util.concurrent.CompletionException

/**
 * Group 1 holds the text between the quotes after realm=, matched case-insensitively.
 */
private val realmRegex = """realm="([^"]+)"""".toRegex(RegexOption.IGNORE_CASE)

private val serviceRegex = """service="([^"]+)"""".toRegex(RegexOption.IGNORE_CASE)

@Suppress("HardCodedStringLiteral")
fun dockerV2Registry(
  address: String,
  executor: HttpRequestExecutor,
  userdata: DockerRegistry.Userdata,
  limit: Int = 100
): DockerRegistry {
  // apiAddress gains https when the address has no protocol; registryAddress has any protocol
  // stripped and serves as the namespace label.
  val addresses = DockerRegistry.Addresses(WebAddress(address).withHttpsProtocolIfWithoutProtocol(), WebAddress(address).withoutProtocol())
  return DockerRegistryBase.Builder<V2Namespace, String, String>(addresses).apply {
    // The header is computed anew on each check, so token-endpoint failures or non-401 probe
    // errors surface here as exceptions.
    checkCredentials = {
      executor.httpGet("${addresses.apiAddress}/v2/", "Authorization" to executor.computeAuthHeader(RegistryV2Context(userdata, addresses.apiAddress)))
    }
    authHeader = {
      executor.computeAuthHeader(RegistryV2Context(userdata, addresses.apiAddress))
    }
    namespacesRequest = { listOf(V2Namespace()) }
    namespace {
      label = { addresses.registryAddress.toString() }
      repositoriesRequest = { repositoriesRequest(executor, addresses, limit, this@namespace) }
      repository {
        tagsRequest = { tagsRequest(executor, addresses, this@repository, limit) }
      }
    }
  }.build()
}

/**
 * Both realm and service must be found; a header with only a realm yields null, which sends
 * computeAuthHeader to basic auth.
 */
private fun HttpRequestExecutor.RequestException.getWwwAuthContext(): WwwAuthContext? {
  val wwwHeader = this.httpResponse.headers["www-authenticate"]

  if (wwwHeader != null) {
    val realm = realmRegex.find(wwwHeader)?.groups?.get(1)?.value
    val service = serviceRegex.find(wwwHeader)?.groups?.get(1)?.value
    if (realm != null && service != null) return WwwAuthContext(realm, service)
  }

  return null
}

/**
 * One CompletionException layer is unwrapped so failures from async execution are still
 * recognised; any status other than 401 gives null.
 */
private fun Throwable.toAuthError(): HttpRequestExecutor.RequestException? {
  val err = if (this is CompletionException) this.cause else this
  return if (err is HttpRequestExecutor.RequestException && err.httpResponse.status.value == 401) err else null
}

@Suppress("HardCodedStringLiteral")
private suspend fun HttpRequestExecutor.computeAuthHeader(context: RegistryV2Context): String {
  val basicAuth = basicAuth(context.userdata.username, context.userdata.password)

  // A successful unauthenticated probe skips onFailure and leads to basic auth at the end; a
  // failure that is not a 401 is rethrown.
  runCatching { httpGet("${context.address}/v2/") }
    .onFailure { v2Error ->
      val authError = v2Error
        .toAuthError()
        ?: throw v2Error

      val authContext = authError.getWwwAuthContext()
        ?: return basicAuth

      // Token endpoint is tried with POST first, then with plain GET, then with GET carrying service and scope
      return runCatching {
        // Each fallback runs only if the step before it threw; if all three fail, getOrThrow
        // throws the last failure.
        httpPost(
          url = authContext.realm,
          formParameters = mapOf(
            "grant_type" to "password",
            "service" to authContext.service,
            "scope" to authContext.scope,
          ),
          headers = mapOf("Authorization" to basicAuth)
        )
      }
        .recoverCatching { httpGet(authContext.realm, mapOf("Authorization" to basicAuth)) }
        .recoverCatching {
          // The query carries the same service and catalog scope that the POST sent as form
          // fields.
          httpGet("${authContext.realm}?service=${authContext.service}&scope=${authContext.scope}", mapOf("Authorization" to basicAuth))
        }
        .getOrThrow()
        .mapJsonTo<V2LoginResult>()
        .token
        .let(::bearerAuth)
    }

  return basicAuth
}

private val AZURE_POSTFIX = ".azurecr.io"

data class RegistryV2Context(val userdata: DockerRegistry.Userdata, val address: WebAddress)

/** The token endpoint that a registry names in its WWW-Authenticate header. */
data class WwwAuthContext(val realm: String, val service: String) {
  /** Tokens are asked for listing the catalog. */
  val scope: String
    get() = "registry:catalog:*"
}

/** A V2 registry has one namespace, without a name of its own. */
class V2Namespace {
  override fun toString(): String = ""
}

data class V2LoginResult(val token: String)

private data class V2Catalog(val repositories: List<String>)

/**
 * Tags may arrive as null; tagsRequest turns that into an empty list.
 */
private data class V2Tags(val tags: List<String>?)

/**
 * No further pages are requested, so only the first page is returned; with the default limit of
 * 100, a catalog of 250 names yields at most 100.
 */
private suspend fun repositoriesRequest(
  executor: HttpRequestExecutor,
  addresses: DockerRegistry.Addresses,
  limit: Int,
  namespace: DockerRegistryBase.Namespace.Builder<V2Namespace, String, String>,
): List<String> =
  executor.httpGet("${addresses.apiAddress}/v2/_catalog?n=$limit", "Authorization" to namespace.context.authHeader)
    .mapJsonTo<V2Catalog>()
    .repositories

private suspend fun tagsRequest(
  executor: HttpRequestExecutor,
  addresses: DockerRegistry.Addresses,
  repository: DockerRegistryBase.Namespace.Repository.Builder<V2Namespace, String, String>,
  limit: Int,
): List<String> =
  executor.httpGet("${addresses.apiAddress}/v2/${repository.repository}/tags/list?n=$limit", "Authorization" to repository.context.authHeader)
    .mapJsonTo<V2Tags>()
    .tags
    .orEmpty()
