/*
 * Ties a lifetime to disposal: the lifetime is backed by a private LifetimeSource, and dispose
 * terminates it, ending whatever was bound to that lifetime.
 */
package com.intellij.spaceport.utils

import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.LifetimeSource
import libraries.coroutines.extra.Lifetimed

internal class LifetimedDisposableImpl : Lifetimed, LifetimedDisposable {
  private val lifetimeSource = LifetimeSource()

  override val lifetime: Lifetime
    get() = lifetimeSource

  override fun dispose() {
    lifetimeSource.terminate()
  }
}
