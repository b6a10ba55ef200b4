/*
 * Runs a subclass's request under a per-instance semaphore, so at most 15 calls of one source run
 * at once.
 */
package com.intellij.docker.agent.registry.model

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

abstract class DockerRegistryDataSource<N> {
  private val lock = Semaphore(15)

  abstract suspend fun request(): List<N>

  suspend fun requestWithPermit() = lock.withPermit { request() }
}
