package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.Mount
import com.github.dockerjava.api.model.MountType
import com.intellij.docker.agent.DockerAgentPathMapper

/**
 * Maps the host paths of binds through [pathMapper]; the rest of each bind stays.
 */
internal class VolumeMapper(private val pathMapper: DockerAgentPathMapper) {
  fun expandPath(binds: Array<Bind>): Array<Bind> = binds.map {
    // A new Bind is built for each entry, and the input array is left unchanged.
    Bind(pathMapper.mapPath(it.path), it.volume, it.accessMode, it.secMode, it.noCopy, it.propagationMode)
  }.toTypedArray()
}

/**
 * Maps the sources of bind mounts through [pathMapper]; volume and tmpfs mounts name no host path.
 */
internal class MountMapper(private val pathMapper: DockerAgentPathMapper) {
  fun expandPath(mounts: List<Mount>): List<Mount> = mounts.onEach {
    // withSource changes the Mount in place, so the caller's mounts are rewritten and the same
    // list is returned.
    if (it.type == MountType.BIND && it.source != null) it.withSource(pathMapper.mapPath(it.source!!))
  }
}
