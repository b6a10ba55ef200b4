// Stand-in for the IDE's concurrent collections factory (com.intellij.concurrency.ConcurrentCollectionFactory).
package com.intellij.concurrency

import java.util.concurrent.ConcurrentHashMap

object ConcurrentCollectionFactory {
  fun <T> createConcurrentSet(): MutableSet<T> = ConcurrentHashMap.newKeySet()
}
