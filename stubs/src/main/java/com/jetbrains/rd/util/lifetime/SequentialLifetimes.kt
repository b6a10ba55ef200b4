// Stand-in for the rd framework's SequentialLifetimes (com.jetbrains.rd.util.lifetime): one child lifetime at a time;
// starting the next ends the current one.
package com.jetbrains.rd.util.lifetime

class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition? = null

  @Synchronized
  fun next(): LifetimeDefinition {
    current?.terminate()
    return LifetimeDefinition(parent).also { current = it }
  }

  @Synchronized
  fun terminateCurrent() { current?.terminate() }
}
