package com.intellij.docker

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.util.SuspendingLazy
import com.intellij.util.suspendingLazy
import kotlinx.coroutines.CoroutineScope

/** The Docker plug-in's application-wide coroutine scope, which ends with the application. */
@Service(Service.Level.APP)
class DockerMainCoroutineScopeHolder(val scope: CoroutineScope) {
  /** A value computed once in this scope, on first use. */
  fun <T> suspendingLazy(initializer: suspend CoroutineScope.() -> T): SuspendingLazy<T> = scope.suspendingLazy(initializer)

  companion object {
    // @JvmStatic lets Java call it without going through Companion. service() returns the one
    // application-level instance.
    @JvmStatic
    fun getInstance(): DockerMainCoroutineScopeHolder = service()
  }
}
