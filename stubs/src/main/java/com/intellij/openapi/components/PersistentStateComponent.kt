// Stand-in for the IDE's PersistentStateComponent (com.intellij.openapi.components.PersistentStateComponent): a
// component whose state the IDE stores and loads.
package com.intellij.openapi.components

interface PersistentStateComponent<T> {
  fun getState(): T?

  fun loadState(state: T)
}
