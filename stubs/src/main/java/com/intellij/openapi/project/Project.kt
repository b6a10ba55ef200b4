// Stand-in for the IDE's Project (com.intellij.openapi.project.Project): a named project folder holding its own
// services.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager

interface Project : ComponentManager {
  val name: String

  val basePath: String?

  /** The service if something has asked for it before, else null (nothing is created). */
  fun <T : Any> getServiceIfCreated(serviceClass: Class<T>): T?
}
