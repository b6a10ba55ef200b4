/* Stand-in for the IDE's coroutine scope helpers (com.intellij.platform.util.coroutines): only the members this project calls. */
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A scope whose job is a child of this scope's job: cancelled with it, and by default (a supervisor)
 * not cancelled when one of its own children fails.
 */
fun CoroutineScope.childScope(name: String = "", context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope {
  val parent = coroutineContext[Job]
  val job = if (supervisor) SupervisorJob(parent) else Job(parent)
  return CoroutineScope(coroutineContext + context + job + CoroutineName(name))
}
