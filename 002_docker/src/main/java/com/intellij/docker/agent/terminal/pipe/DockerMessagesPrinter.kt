package com.intellij.docker.agent.terminal.pipe

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Prints status lines of the agent's jobs.
 */
interface DockerMessagesPrinter {
  fun printSuccess(success: String)
  fun printWarning(warning: String)
  fun printInfo(info: String)
  fun printError(error: String)

  /** Puts [printer] in a coroutine context: the jobs that run in it print there (none when it is null). */
  class Element(val printer: DockerMessagesPrinter?) : AbstractCoroutineContextElement(Element) {
    companion object Key : CoroutineContext.Key<Element>
  }

  companion object {
    /** A context whose jobs print nothing. */
    val SILENT: CoroutineContext = Element(null)

    fun getMessagesPrinter(context: CoroutineContext): DockerMessagesPrinter? = context[Element]?.printer
  }
}
