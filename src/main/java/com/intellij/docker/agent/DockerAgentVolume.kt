package com.intellij.docker.agent

import com.github.dockerjava.api.command.InspectVolumeResponse

/**
 * A volume as the engine lists it.
 */
class DockerAgentVolume(val volume: InspectVolumeResponse)
