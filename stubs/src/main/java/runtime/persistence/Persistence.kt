// Stand-in for the hosted service SDK's key-value persistence (runtime.persistence.Persistence).
package runtime.persistence

import libraries.coroutines.extra.Lifetime
import runtime.json.JsonElement

interface Persistence {
  suspend fun putJson(key: String, value: JsonElement)
  suspend fun getJson(key: String): JsonElement?
  suspend fun put(key: String, value: String)
  suspend fun get(key: String): String?
  suspend fun delete(key: String)
  suspend fun clear()
  fun forEach(lifetime: Lifetime, key: String, callback: (String) -> Unit)
  suspend fun getAllKeys(): List<String>
}
