// Stands in for the IDE's service container: creates a service on first use, through the constructor
// that takes what the container offers (its owner, a coroutine scope, both, or nothing), and keeps it.
package com.intellij.mock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class ServiceContainer(private val owner: Any?) {
  private val services = HashMap<Class<*>, Any>()
  val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  /** A service's constructor may ask for other services of the container. */
  fun <T> getService(serviceClass: Class<T>): T = synchronized(services) {
    serviceClass.cast(services[serviceClass] ?: create(serviceClass).also { services[serviceClass] = it })
  }

  private fun create(serviceClass: Class<*>): Any {
    val offered = listOfNotNull(owner, scope)
    for (constructor in serviceClass.declaredConstructors.sortedByDescending { it.parameterCount }) {
      val args = constructor.parameterTypes.map { type -> offered.firstOrNull { type.isInstance(it) } ?: break }
      if (args.size == constructor.parameterCount) {
        constructor.isAccessible = true
        return constructor.newInstance(*args.toTypedArray())
      }
    }
    throw IllegalArgumentException("no constructor of $serviceClass takes what the container offers")
  }
}
