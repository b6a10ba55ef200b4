// Stand-in for the hosted service SDK's dev-environment deserializer registration.
package circlet.rd.api.impl

import circlet.platform.api.serialization.ExtendableSerializationRegistry

class ApiClassesDeserializer(private val registry: ExtendableSerializationRegistry) {
  fun registerDeserializers() {
    registry.deserializers += "rd"
  }
}
