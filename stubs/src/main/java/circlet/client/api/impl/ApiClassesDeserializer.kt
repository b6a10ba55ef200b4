// Stand-in for the hosted service SDK's deserializer registration (circlet.client.api.impl.ApiClassesDeserializer).
package circlet.client.api.impl

import circlet.platform.api.serialization.ExtendableSerializationRegistry

class ApiClassesDeserializer(private val registry: ExtendableSerializationRegistry) {
  fun registerDeserializers() {
    registry.deserializers += "client"
  }
}
