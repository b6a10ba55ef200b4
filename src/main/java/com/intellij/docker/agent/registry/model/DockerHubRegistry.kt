/*
 * Builds a DockerRegistry for Docker Hub: it logs in with a username and password to get a bearer
 * token, then lists namespaces, their repositories and their tags through the hub API. The builder
 * is given lambdas rather than results, so each request runs only when the registry later invokes
 * it. Each request either gets the auth header passed in or reads it from the builder's context.
 * The repository and tag lambdas are attached inside nested builder blocks, so each one sees the
 * namespace or repository being built.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.JSON_CONTENT_TYPE
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.bearerAuth
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.toJson
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Obsolete
const val DOCKER_HUB_LEGACY_ADDRESS = "registry.hub.docker.com"
const val DOCKER_HUB_API_HOST = "hub.docker.com"
const val DOCKER_HUB_INDEX_HOSTNAME = "index.docker.io"
const val DOCKER_HUB_REGISTRY_HOST = "registry-1.docker.io"

const val DOCKER_HUB_INDEX_SERVER_URL = "https://$DOCKER_HUB_INDEX_HOSTNAME/v1/"

internal val addresses = DockerRegistry.Addresses(
  WebAddress(DOCKER_HUB_API_HOST).withHttpsProtocol(),
  WebAddress(DOCKER_HUB_REGISTRY_HOST)
)

/**
 * Posts the credentials as JSON; the same response serves as the token source when parsed and,
 * unparsed, as the credential check.
 */
private suspend fun HttpRequestExecutor.loginRequest(userdata: DockerRegistry.Userdata) =
  httpPost("https://hub.docker.com/v2/users/login", Credential(userdata.username, userdata.password).toJson(), JSON_CONTENT_TYPE)

fun dockerHubRegistry(executor: HttpRequestExecutor, userdata: DockerRegistry.Userdata, limit: Int = 100): DockerRegistry {
  val builder = DockerRegistryBase.Builder<DockerHubNamespace, String, String>(addresses)

  // Each time the registry asks for a header, a new login is made and its token is turned into a
  // Bearer value.
  builder.authHeader = { bearerAuth(executor.loginRequest(userdata).mapJsonTo<LoginResult>().token) }
  builder.checkCredentials = { executor.loginRequest(userdata) }

  // Merges personal namespaces with organisation names from a second call, in that order;
  // duplicates are kept because the lists are simply joined.
  builder.namespacesRequest = { authHeader ->
    val namespaces = executor
      .httpGet("${addresses.apiAddress}/v2/repositories/namespaces", "Authorization" to authHeader)
      .mapJsonTo<NamespacesResult>()
      .namespaces

    val organisations = executor
      .httpGet("${addresses.apiAddress}/v2/repositories/orgs", "Authorization" to authHeader)
      .mapJsonTo<ResponseWithResults>()
      .results
      .map { it.name }

    (namespaces + organisations).map(::DockerHubNamespace)
  }

  builder.namespace {
    repositoriesRequest = dockerHubNamespaceRepositoriesRequest(executor, this, limit)

    repository {
      tagsRequest = dockerHubRepositoryTagsRequest(executor, this, limit)
    }
  }

  return builder.build()
}

data class Credential(val username: String, val password: String)

data class LoginResult(val token: String)

data class NamespacesResult(val namespaces: List<String>)

data class ResponseWithResults(val results: List<NamedItem>) {
  data class NamedItem(val name: String)
}

class DockerHubNamespace(val name: String) {
  override fun toString(): String = name
}

/**
 * One GET with page_size set to limit reads only the first page of repositories, 100 entries with
 * the default.
 */
private fun dockerHubNamespaceRepositoriesRequest(
  executor: HttpRequestExecutor,
  namespace: DockerRegistryBase.Namespace.Builder<DockerHubNamespace, String, String>,
  limit: Int,
): suspend () -> List<String> = {
  executor
    .httpGet("${addresses.apiAddress}/v2/repositories/${namespace.namespace}/?page_size=$limit", "Authorization" to namespace.context.authHeader)
    .mapJsonTo<ResponseWithResults>()
    .results
    .map { it.name }
}

/**
 * Uses the same single-page request as the repository list, with both the namespace name and the
 * repository name in the path.
 */
private fun dockerHubRepositoryTagsRequest(
  executor: HttpRequestExecutor,
  repository: DockerRegistryBase.Namespace.Repository.Builder<DockerHubNamespace, String, String>,
  limit: Int,
): suspend () -> List<String> = {
  executor
    .httpGet("${addresses.apiAddress}/v2/repositories/${repository.namespace.name}/${repository.repository}/tags/?page_size=$limit",
             "Authorization" to repository.context.authHeader)
    .mapJsonTo<ResponseWithResults>()
    .results
    .map { it.name }
}
