// Stand-in for the IDE's Swing event thread helpers (com.intellij.openapi.application: runInEdt, invokeLater,
// Dispatchers.EDT, readAction, writeIntentReadAction, edtWriteAction).
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext

/** Runs [runnable] now when on the event thread, else queues it there. */
fun runInEdt(modalityState: ModalityState? = null, runnable: () -> Unit) {
  if (SwingUtilities.isEventDispatchThread()) runnable() else ApplicationManager.getApplication().invokeLater(runnable)
}

fun invokeLater(modalityState: ModalityState? = null, runnable: () -> Unit) =
  ApplicationManager.getApplication().invokeLater(runnable)

val Dispatchers.EDT: CoroutineContext get() = Dispatchers.Swing

fun ModalityState.asContextElement(): CoroutineContext = kotlin.coroutines.EmptyCoroutineContext

/**
 * Runs at once with no read lock, unlike the IDE's readAction.
 */
suspend fun <T> readAction(action: () -> T): T = action()

fun <T> writeIntentReadAction(action: () -> T): T = action()

suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.Swing) { action() }
