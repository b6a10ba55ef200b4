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

private suspend fun HttpRequestExecutor.loginRequest(userdata: DockerRegistry.Userdata) =
  httpPost("https://hub.docker.com/v2/users/login", toJson(Credential(userdata.username, userdata.password)), JSON_CONTENT_TYPE)

fun dockerHubRegistry(executor: HttpRequestExecutor, userdata: DockerRegistry.Userdata, limit: Int = 100): DockerRegistry {
  val builder = DockerRegistryBase.Builder(addresses)

  // Every auth header costs a fresh login request; the token from the login response is sent as a
  // bearer header.
  builder.setAuthHeader { bearerAuth(executor.loginRequest(userdata).mapJsonTo<LoginResult>().token) }
  // Credential check is just the login call itself, so bad credentials fail here before any
  // namespace or tag request is made.
  builder.setCheckCredentials { executor.loginRequest(userdata) }

  builder.setNamespacesRequest { authHeader ->
    val namespaces = executor
      .httpGet("${addresses.apiAddress}/v2/repositories/namespaces", "Authorization" to authHeader)
      .mapJsonTo<NamespacesResult>()
      .namespaces

    // Organisations come from a separate endpoint; their names are appended after the user's own
    // namespaces, and a name present in both lists appears twice.
    val organisations = executor
      .httpGet("${addresses.apiAddress}/v2/repositories/orgs", "Authorization" to authHeader)
      .mapJsonTo<ResponseWithResults>()
      .results
      .map { it.name }

    (namespaces + organisations).map(::DockerHubNamespace)
  }

  builder.namespace {
    // The same limit is passed to both repository and tag requests for every namespace.
    setRepositoriesRequest(dockerHubNamespaceRepositoriesRequest(executor, this, limit))

    repository {
      setTagsRequest(dockerHubRepositoryTagsRequest(executor, this, limit))
    }
  }

  return builder.build()
}
