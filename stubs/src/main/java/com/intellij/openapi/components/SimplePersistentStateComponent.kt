// Stand-in for the IDE's settings component (com.intellij.openapi.components.SimplePersistentStateComponent): holds its
// state object for this process (a settings file is not written).
package com.intellij.openapi.components

abstract class SimplePersistentStateComponent<T : BaseState>(initialState: T) {
  @Volatile
  var state: T = initialState
    private set

  fun loadState(state: T) {
    this.state = state
  }
}
