package com.intellij.docker.agent.terminal.pipe

import kotlin.coroutines.CoroutineContext

/**
 * Prints status lines of the agent's jobs. A printer travels in the coroutine context of a job.
 */
interface DockerMessagesPrinter : CoroutineContext.Element {
  fun printSuccess(success: String)
  fun printWarning(warning: String)
  fun printInfo(info: String)
  fun printError(error: String)

  /**
   * Every printer registers under the companion key, so a context holds at most one and
   * context[DockerMessagesPrinter] finds it.
   */
  override val key: CoroutineContext.Key<*>
    get() = DockerMessagesPrinter

  companion object : CoroutineContext.Key<DockerMessagesPrinter> {
    /** Prints nothing: a job run in it stays silent. */
    val SILENT: DockerMessagesPrinter = object : DockerMessagesPrinter {
      override fun printSuccess(success: String) {}
      override fun printWarning(warning: String) {}
      override fun printInfo(info: String) {}
      override fun printError(error: String) {}
    }

    // The printer of a context is read in three call forms; the JVM names keep them apart.
    fun getMessagesPrinter(context: CoroutineContext): DockerMessagesPrinter? = context[DockerMessagesPrinter]

    /**
     * Without this name, the extension would have the same JVM signature as
     * getMessagesPrinter(context) on the companion.
     */
    @JvmName("messagesPrinterOf")
    fun CoroutineContext.getMessagesPrinter(): DockerMessagesPrinter? = getMessagesPrinter(this)

    /**
     * The plain getter name would also compile to getMessagesPrinter(CoroutineContext).
     */
    val CoroutineContext.messagesPrinter: DockerMessagesPrinter?
      @JvmName("currentMessagesPrinter") get() = getMessagesPrinter(this)
  }
}
