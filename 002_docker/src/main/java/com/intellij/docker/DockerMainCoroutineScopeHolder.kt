package com.intellij.docker

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope

/** The Docker plug-in's application-wide coroutine scope, which ends with the application. */
@Service(Service.Level.APP)
class DockerMainCoroutineScopeHolder(val scope: CoroutineScope) {
  companion object {
    @JvmStatic
    fun getInstance(): DockerMainCoroutineScopeHolder = service()
  }
}
