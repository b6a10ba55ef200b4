// Stand-in for the IDE's LanguageRuntimeType (com.intellij.execution.target.LanguageRuntimeType): a kind of language
// runtime that can be found on a target by introspecting it (its environment, the output of scripts run there).
// The host registers the types in EXTENSION_NAME.
package com.intellij.execution.target

import com.intellij.execution.process.ProcessOutput
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList

abstract class LanguageRuntimeType<C : LanguageRuntimeConfiguration>(val id: String) {
  abstract val displayName: String

  abstract fun createIntrospector(config: C): Introspector<C>?

  /** Finds what [config] needs on the target and completes with it. */
  fun interface Introspector<C> {
    fun introspect(subject: Introspectable): CompletableFuture<C>
  }

  /** A target being introspected. */
  abstract class Introspectable {
    abstract val targetPlatform: CompletableFuture<TargetPlatform>

    abstract fun promiseEnvironmentVariable(varName: String): CompletableFuture<String?>

    abstract fun promiseExecuteScript(script: List<String>): CompletableFuture<ProcessOutput>

    open fun shutdown() {}
  }

  override fun toString() = displayName

  companion object {
    /**
     * A plain list the host fills here, where the IDE's is an extension point.
     */
    @JvmField
    val EXTENSION_NAME: MutableList<LanguageRuntimeType<*>> = CopyOnWriteArrayList()
  }
}
