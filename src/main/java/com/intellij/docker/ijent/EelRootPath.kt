package com.intellij.docker.ijent

import com.intellij.docker.agent.DockerAgentContainer

/**
 * The container's root file system as this machine sees it: the root of the container's main process,
 * for an engine that runs on this machine. Throws when the container does not run.
 */
fun computeEelRootPath(container: DockerAgentContainer): String {
  // A missing pid and a pid of 0 both turn into null through takeIf, so a stopped container throws
  // here rather than yielding a bad path.
  val pid = container.info?.state?.pidLong?.takeIf { it > 0 } ?: throw IllegalStateException("Container ${container.containerId} is not running")
  // For example, pid 4242 gives "/proc/4242/root".
  return "/proc/$pid/root"
}
