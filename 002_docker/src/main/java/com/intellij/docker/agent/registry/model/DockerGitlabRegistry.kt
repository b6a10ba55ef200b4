package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.withHttpsProtocolIfWithoutProtocol

const val GITLAB_ADDRESS = "gitlab.com"
const val GITLAB_REGISTRY_ADDRESS = "registry.$GITLAB_ADDRESS"

/**
 * The password is sent as a GitLab private token header, not as basic auth.
 */
internal fun gitlabPrivateTokenHeader(token: String): Pair<String, String> =
  Pair("PRIVATE-TOKEN", token)

private suspend fun projectsRequest(
  executor: HttpRequestExecutor,
  apiAddress: WebAddress,
  password: String
): String {
  // Lists at most 100 projects (one page, per_page=100), limited to the user's memberships, so
  // further projects are not returned.
  return executor.httpGet(
    "$apiAddress/api/v4/projects?per_page=100&simple=true&membership=true",
    gitlabPrivateTokenHeader(password)
  )
}

fun gitlabRegistry(
  address: String = GITLAB_ADDRESS,
  executor: HttpRequestExecutor,
  userdata: DockerRegistry.Userdata,
  limit: Int = 100
): DockerRegistry {
  val webAddress = WebAddress(address)
  val addresses =
    DockerRegistry.Addresses(
      withHttpsProtocolIfWithoutProtocol(webAddress),
      WebAddress("registry.${webAddress.withoutProtocol()}")
    )
  return DockerRegistryBase.Builder(addresses).apply {
    setAuthHeader { userdata.password }
    // Credentials count as valid when the projects listing succeeds with the password sent as a
    // private token.
    setCheckCredentials { projectsRequest(executor, addresses.apiAddress, userdata.password) }
    setNamespacesRequest {
      // Projects the user is a member of
      val json = projectsRequest(executor, addresses.apiAddress, userdata.password)
      json.mapJsonTo<List<RawGitlabProject>>().map {
        GitlabProject(it.id, it.path_with_namespace)
      }
    }
    namespace {
      setLabel { this@namespace.namespace.namespace.lowercase() }
      setRepositoriesRequest(repositoriesRequest(executor, addresses, this@namespace, limit))
      repository {
        setTagsRequest(tagsRequest(executor, addresses, this@repository, limit))
      }
    }
  }.build()
}
