package com.intellij.docker.settings

/** The command-line tool that manages containers on a Docker server's host: docker or podman. */
class ContainerManagementTool(val id: String) {
  override fun toString(): String = id

  companion object {
    /**
     * Only the two known tools match, by exact id; any other id gives null.
     */
    fun findByIdOrNull(id: String): ContainerManagementTool? = listOf(dockerTool, podmanTool).firstOrNull { it.id == id }
  }
}

val dockerTool: ContainerManagementTool = ContainerManagementTool("docker")
val podmanTool: ContainerManagementTool = ContainerManagementTool("podman")
