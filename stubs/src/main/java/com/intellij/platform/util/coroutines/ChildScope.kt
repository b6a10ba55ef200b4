// Stand-in for the IDE's coroutine scope helpers: only the members this project calls.
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * A scope whose job is a child of this scope's job, named [name] when one is given; with [supervisor], a failing
 * child does not cancel it.
 */
fun CoroutineScope.childScope(name: String = "", supervisor: Boolean = true): CoroutineScope {
  val parent = coroutineContext[Job]
  val named = if (name.isEmpty()) coroutineContext else coroutineContext + CoroutineName(name)
  return CoroutineScope(named + if (supervisor) SupervisorJob(parent) else Job(parent))
}
