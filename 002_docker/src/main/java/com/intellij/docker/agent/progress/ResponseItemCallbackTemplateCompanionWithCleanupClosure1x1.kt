package com.intellij.docker.agent.progress

import com.github.dockerjava.api.async.ResultCallback

/**
 * Wrapper for any [ResultCallback] to additionally perform the specified [cleanup] after the normal
 * processing of the underlying callback is finished.
 */
class ResponseItemCallbackTemplateCompanionWithCleanupClosure1x1 internal constructor(
  private val delegate: ResultCallback<Any>,
  private val cleanup: Runnable,
) : ResultCallback<Any> by delegate {

  override fun onComplete() {
    delegate.onComplete()
    // Cleanup runs only after a normal completion, not after onError or close, and it is skipped
    // if delegate.onComplete throws.
    cleanup.run()
  }
}
