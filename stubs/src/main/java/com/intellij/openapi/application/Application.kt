// Stand-in for the IDE's Application (com.intellij.openapi.application.Application): the application-wide
// services holder and the Swing event thread's entry points.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import java.util.concurrent.Future

interface Application : ComponentManager {
  val messageBus: com.intellij.util.messages.MessageBus

  fun invokeLater(runnable: Runnable)

  fun invokeLater(runnable: Runnable, state: ModalityState) = invokeLater(runnable)

  fun invokeAndWait(runnable: Runnable)

  fun invokeAndWait(runnable: Runnable, state: ModalityState) = invokeAndWait(runnable)

  val isDispatchThread: Boolean

  fun executeOnPooledThread(runnable: Runnable): Future<*>

  /**
   * Both run directly, taking none of the read or write locks the platform holds.
   */
  fun <T> runReadAction(computable: () -> T): T = computable()

  fun runWriteAction(runnable: Runnable) = runnable.run()

  val isUnitTestMode: Boolean

  val isHeadlessEnvironment: Boolean

  fun saveSettings() {}
}
