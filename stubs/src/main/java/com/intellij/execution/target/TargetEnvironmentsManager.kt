// Stand-in for the IDE's TargetEnvironmentsManager (com.intellij.execution.target): the run targets a project has.
package com.intellij.execution.target

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class TargetEnvironmentsManager private constructor() {
  val targets = Targets()

  class Targets {
    // These targets are kept only in memory and never saved, unlike the IDE's, which persist
    // between sessions.
    private val list = CopyOnWriteArrayList<TargetEnvironmentConfiguration>()
    fun addConfig(config: TargetEnvironmentConfiguration) { list += config }
    fun findByName(name: String): TargetEnvironmentConfiguration? = list.firstOrNull { it.displayName == name }
  }

  companion object {
    private val instances = ConcurrentHashMap<Project, TargetEnvironmentsManager>()

    @JvmStatic
    fun getInstance(project: Project): TargetEnvironmentsManager = instances.computeIfAbsent(project) { TargetEnvironmentsManager() }
  }
}
