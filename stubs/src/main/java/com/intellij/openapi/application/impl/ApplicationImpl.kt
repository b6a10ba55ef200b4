// Stand-in for the IDE's application (the implementation behind com.intellij.openapi.application.Application):
// services from the registry, the Swing event thread, a cached thread pool.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.Application
import com.intellij.openapi.components.ServiceRegistry
import com.intellij.openapi.util.Disposer
import java.awt.GraphicsEnvironment
import java.util.concurrent.Executors
import java.util.concurrent.Future
import javax.swing.SwingUtilities

class ApplicationImpl : Application {
  private val services = ServiceRegistry(this)
  override val messageBus = com.intellij.util.messages.MessageBus()
  private val pool = Executors.newCachedThreadPool { Thread(it, "ApplicationImpl pooled thread").apply { isDaemon = true } }

  override fun <T : Any> getService(serviceClass: Class<T>): T = services.get(serviceClass)

  override val isDisposed: Boolean get() = Disposer.isDisposed(this)

  override fun dispose() = pool.shutdown()

  override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  override fun invokeAndWait(runnable: Runnable) =
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeAndWait(runnable)

  override val isDispatchThread: Boolean get() = SwingUtilities.isEventDispatchThread()

  override fun executeOnPooledThread(runnable: Runnable): Future<*> = pool.submit(runnable)

  /** On when the JVM runs with -Didea.is.unit.test=true (the tests' setting). */
  override val isUnitTestMode: Boolean get() = java.lang.Boolean.getBoolean("idea.is.unit.test")

  override val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()
}
