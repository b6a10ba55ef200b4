/*
 * Adapts a LoadingStateListener into a plain Boolean function, so anything that emits loading
 * flags can notify it directly.
 */
package com.intellij.spaceport.ui

// Function reference to LoadingStateListener::loadingStateChanged
internal class LoadingStateForwarder(
  private val loadingStateListener: LoadingStateListener,
) : (Boolean) -> Unit {
  override fun invoke(p0: Boolean) {
    loadingStateListener.loadingStateChanged(p0)
  }
}
