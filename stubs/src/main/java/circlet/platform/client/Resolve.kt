// Stand-in for the hosted service SDK's reference resolution (circlet.platform.client.resolve): the record a
// reference holds.
package circlet.platform.client

import circlet.platform.api.Ref

fun <T> Ref<T>.resolve(): T = record
