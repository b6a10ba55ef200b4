package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.util.WebAddress
import java.util.concurrent.atomic.AtomicLong

/**
 * A registry as a tree to browse: its namespaces, their repositories and their tags.
 */
interface DockerRegistry {
  val id: String
  /**
   * Defaults to the registry host, not the API address.
   */
  val label: String
    get() = addresses.registryAddress.toString()
  val addresses: Addresses

  suspend fun getNamespaces(): List<Namespace>

  /** Throws when the registry does not accept [userdata]. */
  suspend fun checkCredentials(userdata: Userdata)

  /** Where the registry's API answers, and the host that image names start with. */
  data class Addresses(val apiAddress: WebAddress, val registryAddress: WebAddress)

  data class Userdata(val username: String, val password: String)

  interface Namespace {
    val id: String
    val registry: DockerRegistry
    val name: String
    val label: String

    suspend fun getRepositories(): List<Repository>
  }

  interface Repository {
    val id: String
    val namespace: Namespace
    val name: String
    val label: String

    suspend fun getTags(): List<Tag>
  }

  interface Tag {
    val id: String
    val label: String
    val name: String
    val repository: Repository
  }
}

@DslMarker
annotation class DockerRegistryDsl

/**
 * Ids count up from 1 across the process. They are unique within a run but not stable across runs.
 */
object DockerRegistryIdFactory {
  private val lastId = AtomicLong()

  fun generateId(): String = lastId.incrementAndGet().toString()
}

/**
 * A registry whose repositories and tags are plain names.
 */
fun <N> registry(addresses: DockerRegistry.Addresses, setup: DockerRegistryBase.Builder<N, String, String>.() -> Unit): DockerRegistry =
  DockerRegistryBase.Builder<N, String, String>(addresses).apply(setup).build()
