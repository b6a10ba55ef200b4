/*
 * Builds a DockerRegistry for a Space instance that browses container packages, their image
 * repositories and versions through the Space HTTP API. spaceRegistry derives the API host from
 * the given address, then configures the registry builder with a bearer token from the user's
 * password, a credential check and three nested requests: namespaces, repositories per namespace
 * and tags per repository. The nested requests send the auth header from the registry context, and
 * every response is parsed into the data classes below.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.WebAddress
import com.intellij.docker.agent.util.bearerAuth
import com.intellij.docker.agent.util.mapJsonTo

const val SPACE_API_SUFFIX = ".jetbrains.space"
const val SPACE_REGISTRY_SUFFIX = ".registry.jetbrains.space"

const val JETBRAINS_TEAM_SPACE = "jetbrains.team"
const val JETBRAINS_TEAM_SPACE_REGISTRY = "registry.$JETBRAINS_TEAM_SPACE"

fun spaceRegistry(
  address: String,
  executor: HttpRequestExecutor,
  userdata: DockerRegistry.Userdata,
  limit: Int = 100,
): DockerRegistry {
  // Stripping the protocol lets the host compare equal to the bare jetbrains.team address.
  val webAddress = WebAddress(address).withoutProtocol()
  // jetbrains.team has its own registry host, other Space instances use "<name>.registry.jetbrains.space"
  val apiAddress = when (webAddress) {
    // Otherwise, e.g. "acme.jetbrains.space" becomes "acme.registry.jetbrains.space"; a host
    // without the suffix just gets it appended.
    WebAddress(JETBRAINS_TEAM_SPACE) -> WebAddress(JETBRAINS_TEAM_SPACE_REGISTRY)
    else -> WebAddress(webAddress.address.removeSuffix(SPACE_API_SUFFIX) + SPACE_REGISTRY_SUFFIX)
  }
  // The user-facing address keeps the original host over https, while all API calls go to the
  // derived host.
  val addresses = DockerRegistry.Addresses(
    WebAddress(address).withHttpsProtocol(),
    apiAddress,
  )
  return registry<SpaceNamespace>(addresses) {
    authHeader = {
      bearerAuth(userdata.password)
    }
    checkCredentials = {
      executor.httpGet(
        "${addresses.apiAddress}/api/http/http-api-model",
        "Authorization" to bearerAuth(userdata.password),
      )
    }
    // Only packages of type "container" become namespaces, and projects with null packages add
    // none; project key "ABC" with package "docker" yields "p/abc/docker".
    namespacesRequest = { authHeader ->
      executor.httpGet(
        "${addresses.apiAddress}/api/http/projects?\$top=1000&\$fields=data(packages(repository(id,type,name),id,name),id,name,key)",
        "Authorization" to authHeader,
      )
        .mapJsonTo<ResponseWithData<DockerSpaceProject>>()
        .data
        .flatMap { project ->
          project.packages.orEmpty()
            .filter { dsp -> dsp.repository.type.id == "container" }
            .map { dsp ->
              SpaceNamespace(
                name = "p/${project.key.key.lowercase()}/${dsp.name}",
                project = project.id,
                dockerSpacePackage = dsp.id,
              )
            }
        }
    }
    namespace {
      /**
       * Displays "p/abc/docker" as "abc/docker".
       */
      label = { namespace.name.removePrefix("p/") }
      /**
       * Entries without a string "name" are skipped.
       */
      repositoriesRequest = {
        executor.httpGet(
          "${addresses.apiAddress}/api/http/projects/id:${namespace.project}/packages/repositories/id:${namespace.dockerSpacePackage}/packages",
          "Authorization" to context.authHeader,
        )
          .mapJsonTo<ResponseWithData<Map<String, Any?>>>()
          .data
          .mapNotNull { it["name"] as? String }
      }

      repository {
        // Versions lacking a string "version" field are dropped.
        tagsRequest = {
          executor.httpGet(
            "${addresses.apiAddress}/api/http/projects/id:${namespace.raw.project}/packages/repositories/id:${namespace.raw.dockerSpacePackage}/packages/name:$repository/versions",
            "Authorization" to context.authHeader,
          )
            .mapJsonTo<ResponseWithData<Map<String, Any?>>>()
            .data
            .mapNotNull { it["version"] as? String }
        }
      }
    }
  }
}

/** A container package repository of a project, named "p/<project key>/<repository>". */
data class SpaceNamespace(val name: String, val project: String, val dockerSpacePackage: String) {
  /**
   * Prints the namespace as its "p/..." path.
   */
  override fun toString(): String = name
}

data class ResponseWithData<T>(val data: List<T>)

/**
 * Null packages are treated as empty when namespaces are built.
 */
data class DockerSpaceProject(val id: String, val key: Key, val packages: List<Package>?) {
  data class Key(val key: String)

  data class Package(val id: String, val name: String, val repository: Repository)

  data class Repository(val type: Type)

  data class Type(val id: String)
}
