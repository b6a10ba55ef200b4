// Stand-in for the IDE's opened project (the implementation behind com.intellij.openapi.project.Project): a name, a
// folder and the services registry; the host makes one for the folder it opens.
package com.intellij.openapi.project.impl

import com.intellij.openapi.components.ServiceRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

class ProjectImpl(override val name: String, override val basePath: String?) : Project {
  private val services = ServiceRegistry(this)

  override fun <T : Any> getService(serviceClass: Class<T>): T = services.get(serviceClass)

  override fun <T : Any> getServiceIfCreated(serviceClass: Class<T>): T? = services.getIfCreated(serviceClass)

  override val isDisposed: Boolean get() = Disposer.isDisposed(this)

  /**
   * Disposes none of the project's services, unlike the IDE's project.
   */
  override fun dispose() {}

  override fun toString() = "Project '$name' ($basePath)"
}
