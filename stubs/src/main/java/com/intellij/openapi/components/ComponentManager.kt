// Stand-in for the IDE's ComponentManager (com.intellij.openapi.components.ComponentManager): what holds services
// (the application, a project).
package com.intellij.openapi.components

import com.intellij.openapi.Disposable

interface ComponentManager : Disposable {
  fun <T : Any> getService(serviceClass: Class<T>): T

  val isDisposed: Boolean
}
