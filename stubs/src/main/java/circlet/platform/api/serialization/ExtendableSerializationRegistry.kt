// Stand-in for the hosted service SDK's serialization registry (circlet.platform.api.serialization): the data model
// parts registered with it, by name.
package circlet.platform.api.serialization

import java.util.concurrent.ConcurrentHashMap

class ExtendableSerializationRegistry {
  val arenasRegistry: MutableSet<String> = ConcurrentHashMap.newKeySet()
  val deserializers: MutableSet<String> = ConcurrentHashMap.newKeySet()

  companion object {
    val global = ExtendableSerializationRegistry()
  }
}
