// Stand-in for the hosted service SDK's in-memory persistence (runtime.persistence.InMemoryPersistence).
package runtime.persistence

import libraries.coroutines.extra.Lifetime
import runtime.json.JsonElement
import runtime.json.jsonElement
import runtime.json.text
import java.util.concurrent.ConcurrentHashMap

class InMemoryPersistence : Persistence {
  private val values = ConcurrentHashMap<String, String>()
  override suspend fun putJson(key: String, value: JsonElement) = put(key, value.text())
  override suspend fun getJson(key: String): JsonElement? = get(key)?.jsonElement()
  override suspend fun put(key: String, value: String) { values[key] = value }
  override suspend fun get(key: String): String? = values[key]
  override suspend fun delete(key: String) { values.remove(key) }
  override suspend fun clear() = values.clear()
  override fun forEach(lifetime: Lifetime, key: String, callback: (String) -> Unit) { values[key]?.let(callback) }
  override suspend fun getAllKeys(): List<String> = values.keys.toList()
}
