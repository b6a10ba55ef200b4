// Stand-in for the hosted service SDK's entity reference (circlet.platform.client.Ref): an id and the record the
// server sent for it.
package circlet.platform.client

class Ref<out T>(val id: String, internal val record: T)

fun <T> Ref<T>.resolve(): T = record
