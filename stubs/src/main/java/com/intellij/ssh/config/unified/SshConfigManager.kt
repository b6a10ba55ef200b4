// Stand-in for the IDE's store of saved SSH configurations (com.intellij.ssh.config.unified.SshConfigManager): the
// configurations the host adds, held in memory for this process (one store, whatever the project).
package com.intellij.ssh.config.unified

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

class SshConfigManager private constructor() {
  val configs: MutableList<SshConfig> = CopyOnWriteArrayList()

  fun findConfigById(id: String?): SshConfig? = configs.firstOrNull { it.id == id }

  companion object {
    private val instance = SshConfigManager()

    @JvmStatic
    fun getInstance(project: Project?): SshConfigManager = instance
  }
}
