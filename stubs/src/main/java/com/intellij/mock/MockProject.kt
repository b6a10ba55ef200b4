// Stands in for the IDE's project: a name, a base folder, and services created on first use
// (a project service's constructor may take the project and a coroutine scope).
package com.intellij.mock

import com.intellij.openapi.project.Project

class MockProject(private val name: String, private val basePath: String?) : Project {
  private val services = ServiceContainer(this)

  override fun getName(): String = name

  override fun getBasePath(): String? = basePath

  override fun <T> getService(serviceClass: Class<T>): T = services.getService(serviceClass)

  override fun toString(): String = "Project $name"
}
