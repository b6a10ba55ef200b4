package com.intellij.spaceport.ui

/**
 * Told when a list starts and stops loading.
 */
fun interface LoadingStateListener {
  /**
   * bindXListPropertyLoading also sends false whenever the list is replaced.
   */
  fun loadingStateChanged(isLoading: Boolean)
}
