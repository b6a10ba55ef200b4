// Stand-in for the hosted service SDK's map helper (runtime.utils.mapOfNotNull): a map of the pairs that are not null.
package runtime.utils

fun <K, V> mapOfNotNull(vararg pairs: Pair<K, V>?): Map<K, V> = pairs.filterNotNull().toMap()
