package com.intellij.docker.agent.settings

/** A folder of this machine ([localPath]) and the path the engine's machine sees it under. */
data class DockerPathMappingImpl(var localPath: String? = null, var virtualMachinePath: String? = null)
