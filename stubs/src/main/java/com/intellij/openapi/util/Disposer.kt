// Stand-in for the IDE's Disposer (com.intellij.openapi.util.Disposer): a tree of Disposables; disposing a
// parent disposes its children first, the last registered first, each once.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.Collections
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = Collections.newSetFromMap(IdentityHashMap<Disposable, Boolean>())

  @JvmStatic
  fun newDisposable(): Disposable = newDisposable("newDisposable")

  @JvmStatic
  fun newDisposable(debugName: String): Disposable = object : Disposable {
    override fun dispose() {}
    override fun toString() = debugName
  }

  @JvmStatic
  fun newDisposable(parent: Disposable): Disposable = newDisposable().also { register(parent, it) }

  /** Disposes [child] with [parent]; a child of a parent already disposed is disposed at once. */
  @JvmStatic
  fun register(parent: Disposable, child: Disposable) {
    val now = synchronized(this) {
      if (parent in disposed) true else { children.getOrPut(parent) { mutableListOf() }.add(child); false }
    }
    if (now) dispose(child)
  }

  @JvmStatic
  fun isDisposed(disposable: Disposable): Boolean = synchronized(this) { disposable in disposed }

  @JvmStatic
  fun dispose(disposable: Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(disposable)) return
      children.remove(disposable).orEmpty()
    }
    kids.asReversed().forEach { dispose(it) }
    disposable.dispose()
    synchronized(this) { children.values.forEach { it.remove(disposable) } }
  }
}
