/*
 * Result callbacks built on this class remember the first error and close on any error. `onError`
 * runs the subclass hook `doOnError`, logging rather than propagating its failures, then records
 * the throwable, logs a warning and always closes. `throwFirstError` later rethrows the recorded
 * throwable. `Adapter` fixes the self type, so subclasses name only the result type.
 */
package com.intellij.docker.agent.progress

import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.async.ResultCallbackTemplate
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class AgentResultCallbackTemplate<RC_T : ResultCallback<A_RES_T>, A_RES_T> : ResultCallbackTemplate<RC_T, A_RES_T>() {

  companion object {
    private val logger: Logger = LoggerFactory.getLogger(AgentResultCallbackTemplate::class.java)
  }

  private var myFirstError: Throwable? = null

  abstract class Adapter<A_RES_T> : AgentResultCallbackTemplate<Adapter<A_RES_T>, A_RES_T>()

  protected open fun doOnError(throwable: Throwable): Unit = Unit

  final override fun onError(throwable: Throwable?) {
    throwable?.let { error -> runCatching { doOnError(error) }.onFailure { logger.error("", it) } }
    if (myFirstError == null) {
      myFirstError = throwable
    }
    try {
      logger.warn("Error during callback", throwable)
    }
    finally {
      close()
    }
  }

  override fun throwFirstError() {
    myFirstError?.let { throw it }
  }

}
