// Stand-in for the hosted service SDK's extension records (circlet.platform.client.toExtensionRef, resolveOrFetch): the
// record of a kind that extends an entity, fetched from <server>/api/sdk/extensions/<Kind> with the client of the
// coroutine that asks (xTransformedPagedListOnFlux runs its transform with [ClientElement]).
package circlet.platform.client

import circlet.platform.api.Ref
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.serializer
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.reflect.KClass

class ExtensionRef<T : Any>(val id: String, val kind: KClass<T>)

fun <T : Any> Ref<*>.toExtensionRef(kind: KClass<T>): ExtensionRef<T> = ExtensionRef(id, kind)

@Suppress("UNCHECKED_CAST")
suspend fun <T : Any> ExtensionRef<T>.resolveOrFetch(): T {
  val client = coroutineContext[ClientElement]?.client ?: error("No client to fetch ${kind.simpleName} of $id")
  val answer = client.api.call("extensions/${kind.simpleName}", buildJsonObject { put("id", id) })
  return ApiClient.json.decodeFromJsonElement(serializer(kind.java) as KSerializer<T>, answer)
}

class ClientElement(val client: KCircletClient) : AbstractCoroutineContextElement(ClientElement) {
  companion object : CoroutineContext.Key<ClientElement>
}
