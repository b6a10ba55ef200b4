package com.intellij.spaceport.settings

import circlet.workspaces.Workspace
import libraries.coroutines.extra.LifetimeSource

/**
 * Where the sign-in to a server stands.
 */
sealed class SpaceLoginState {
  /**
   * Connected carries the workspace that was signed in to.
   */
  class Connected(val server: String, val workspace: Workspace) : SpaceLoginState()

  /**
   * Sealed, so a when over Connecting must cover both kinds of sign-in.
   */
  sealed class Connecting(val server: String) : SpaceLoginState() {
    /** A sign-in with kept credentials; [cancel] stops it. */
    class AutomaticLogin(server: String, private val onCancel: () -> Unit) : Connecting(server) {
      /**
       * There is no state check, so each call runs onCancel again.
       */
      fun cancel() = onCancel()
    }

    /** A sign-in through the browser, running in [lt]; ending [lt] stops it. */
    class ManualLogin(server: String, val lt: LifetimeSource) : Connecting(server)
  }

  /** Signed out; [error] tells why a sign-in failed, null after a plain sign-out. */
  class Disconnected(val error: String?) : SpaceLoginState()
}
