// Stand-in for the rd framework's collection helper (com.jetbrains.rd.util.addUnique): adds a value for as long as a
// lifetime lasts; a value already there is an error.
package com.jetbrains.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime

fun <T> MutableCollection<T>.addUnique(lifetime: Lifetime, value: T) {
  synchronized(this) { require(add(value)) { "Value already exists: $value" } }
  lifetime.onTermination { synchronized(this) { remove(value) } }
}
