// Stands in for the IDE's element pattern: a condition on an object.
package com.intellij.patterns

interface ElementPattern<T> {
  fun accepts(o: Any?): Boolean
}
