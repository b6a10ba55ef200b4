// Stand-in for the hosted service SDK's live records (circlet.platform.client.property): the property of a record
// (by its type and id) follows the record as the client receives it from the server; a record handed in replaces the
// one held, a reference gives the one held.
package circlet.platform.client

import circlet.platform.api.ARecord
import circlet.platform.api.Ref
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import java.util.concurrent.ConcurrentHashMap

private val records = ConcurrentHashMap<Pair<Class<*>, String>, MutableProperty<Any>>()

@Suppress("UNCHECKED_CAST")
private fun <T : ARecord> held(record: T): MutableProperty<T> =
  records.getOrPut(record.javaClass to record.id) { runtime.reactive.mutableProperty(record) } as MutableProperty<T>

fun <T : ARecord> property(record: T): Property<T> = held(record).also { it.value = record }

@Suppress("UNCHECKED_CAST")
@JvmName("propertyOfRef")
fun <T> property(ref: Ref<T>): Property<T> = ref.resolve().let { if (it is ARecord) held(it) as Property<T> else runtime.reactive.property(it) }

fun <T> Ref<T>.property(): Property<T> = property(this)
