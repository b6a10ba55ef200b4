/*
 * Builds a DockerRegistry backed by the GitLab REST API (v4), where each namespace is a project
 * the user belongs to, each repository is a container repository of that project, and each tag is
 * listed by name. gitlabRegistry sets the API and registry addresses, then hands the builder
 * lambdas that run HTTP requests only when called. Every request sends the user's password in the
 * PRIVATE-TOKEN header.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.mapJsonTo
import com.intellij.docker.agent.util.withHttpsProtocolIfWithoutProtocol

const val GITLAB_ADDRESS = "gitlab.com"
/**
 * The default registry host is the GitLab host with a "registry." prefix.
 */
const val GITLAB_REGISTRY_ADDRESS = "registry.$GITLAB_ADDRESS"

internal fun gitlabPrivateTokenHeader(token: String): Pair<String, String> =
  Pair("PRIVATE-TOKEN", token)

/**
 * Asks for one page of at most 100 simple project records where the user is a member, and returns
 * the raw JSON.
 */
private suspend fun projectsRequest(
  executor: HttpRequestExecutor,
  apiAddress: WebAddress,
  password: String
): String {
  return executor.httpGet(
    "$apiAddress/api/v4/projects?per_page=100&simple=true&membership=true",
    gitlabPrivateTokenHeader(password)
  )
}

/**
 * limit only sets the page size for repository and tag listings, not for projects.
 */
fun gitlabRegistry(
  address: String = GITLAB_ADDRESS,
  executor: HttpRequestExecutor,
  userdata: DockerRegistry.Userdata,
  limit: Int = 100
): DockerRegistry {
  val webAddress = WebAddress(address)
  // With the default address, the registry host becomes registry.gitlab.com, the same as
  // GITLAB_REGISTRY_ADDRESS.
  val addresses =
    DockerRegistry.Addresses(
      webAddress.withHttpsProtocolIfWithoutProtocol(),
      WebAddress("registry.${webAddress.withoutProtocol()}")
    )
  return DockerRegistryBase.Builder<GitlabProject, GitlabRepository, String>(addresses).apply {
    authHeader = { userdata.password }
    // The credential check passes when the projects request returns without error.
    checkCredentials = { projectsRequest(executor, addresses.apiAddress, userdata.password) }
    namespacesRequest = {
      // Projects the user is a member of
      val json = projectsRequest(executor, addresses.apiAddress, userdata.password)
      json.mapJsonTo<List<RawGitlabProject>>().map {
        // The numeric id is kept because later repository and tag URLs are built from it.
        GitlabProject(it.id, it.path_with_namespace)
      }
    }
    namespace {
      /**
       * The namespace label is the project path, lowercased.
       */
      label = { this@namespace.namespace.namespace.lowercase() }
      repositoriesRequest = repositoriesRequest(executor, addresses, this@namespace, limit)
      repository {
        tagsRequest = tagsRequest(executor, addresses, this@repository, limit)
      }
    }
  }.build()
}

/**
 * The property name path_with_namespace matches the JSON key that mapJsonTo reads.
 */
data class RawGitlabProject(val id: Long, val path_with_namespace: String)

/** A project the user is a member of, shown as a namespace by its path. */
data class GitlabProject(val id: Long, val namespace: String) {
  override fun toString(): String = namespace
}

/** A container repository of a project, named by its full path. */
data class GitlabRepository(val id: Long, val path: String) {
  override fun toString(): String = path
}

/**
 * Only the name field of each tag object is read.
 */
private data class GitlabTag(val name: String)

/**
 * Returns a lambda, so no request runs until the builder calls it. The URL uses the project id.
 */
private fun repositoriesRequest(
  executor: HttpRequestExecutor,
  addresses: DockerRegistry.Addresses,
  namespace: DockerRegistryBase.Namespace.Builder<GitlabProject, GitlabRepository, String>,
  limit: Int,
): suspend () -> List<GitlabRepository> = {
  executor.httpGet(
    "${addresses.apiAddress}/api/v4/projects/${namespace.namespace.id}/registry/repositories?per_page=$limit",
    gitlabPrivateTokenHeader(namespace.context.authHeader)
  ).mapJsonTo<List<GitlabRepository>>()
}

private fun tagsRequest(
  executor: HttpRequestExecutor,
  addresses: DockerRegistry.Addresses,
  repository: DockerRegistryBase.Namespace.Repository.Builder<GitlabProject, GitlabRepository, String>,
  limit: Int,
): suspend () -> List<String> = {
  executor.httpGet(
    "${addresses.apiAddress}/api/v4/projects/${repository.namespace.raw.id}/registry/repositories/${repository.repository.id}/tags?per_page=$limit",
    gitlabPrivateTokenHeader(repository.context.authHeader)
  ).mapJsonTo<List<GitlabTag>>().map { it.name }
}
