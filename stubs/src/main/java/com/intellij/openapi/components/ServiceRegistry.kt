// Stand-in for the IDE's services registry (the part of com.intellij.openapi.components behind getService): creates
// a service on first use, one per holder, through its constructor taking nothing, the holder, a CoroutineScope, or
// the holder and a CoroutineScope (or only gives one already created); a service that is Disposable is disposed with
// its holder.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.ConcurrentHashMap

class ServiceRegistry(private val holder: ComponentManager) {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  val scope: CoroutineScope = CoroutineScope(SupervisorJob())

  init {
    Disposer.register(holder, Disposable { scope.cancel() })
  }

  fun <T : Any> get(serviceClass: Class<T>): T = serviceClass.cast(services[serviceClass] ?: synchronized(this) {
    services.getOrPut(serviceClass) { create(serviceClass) }
  })

  fun <T : Any> getIfCreated(serviceClass: Class<T>): T? = serviceClass.cast(services[serviceClass])

  private fun create(serviceClass: Class<*>): Any {
    val constructor = serviceClass.declaredConstructors.minByOrNull { it.parameterCount }
                      ?: error("$serviceClass has no constructor")
    constructor.isAccessible = true
    val args = constructor.parameterTypes.map { type ->
      when {
        CoroutineScope::class.java.isAssignableFrom(type) -> scope
        type.isInstance(holder) -> holder
        else -> error("$serviceClass: no value for a constructor parameter of $type")
      }
    }
    val service = constructor.newInstance(*args.toTypedArray())
    if (service is Disposable) Disposer.register(holder, service)
    return service
  }
}
