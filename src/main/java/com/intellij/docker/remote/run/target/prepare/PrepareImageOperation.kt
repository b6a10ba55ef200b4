/*
 * Defines the shared flow for getting an image onto a Docker runtime and then running the language
 * runtime's introspector against it. Subclasses supply prepareChannel, which starts the Docker
 * operation and returns its output queue. They also supply onChannelFinished, which resolves the
 * image once that output ends. perform chains these: the queue is redirected to the terminal sink,
 * the aux details collected from it go to onChannelFinished, and any image found is passed to
 * introspect. All status text goes to the same TtySink.
 */
package com.intellij.docker.remote.run.target.prepare

import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.progress.DockerResponseItem.AuxDetail
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.remote.run.target.configuration.wizard.DockerTargetIntrospectable
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.docker.ui.utils.DockerRedirectToTerminal
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.runtimeType
import com.intellij.remoteServer.util.ServerRuntimeException
import org.jetbrains.annotations.Nls
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture

internal abstract class PrepareImageOperation(
  protected val docker: RemoteDockerRuntime,
  private val ttySink: TtySink,
) {
  @Throws(ServerRuntimeException::class)
  protected abstract fun onChannelFinished(auxDetails: List<AuxDetail>): DockerAgentImage?

  protected abstract fun prepareChannel(): CompletableFuture<BlockingQueue<ByteArray>>

  /**
   * As a member, this println takes precedence over Kotlin's top-level println inside these
   * classes, so subclass messages go to the terminal sink rather than stdout.
   */
  protected fun println(@Nls text: String) {
    ttySink.ttyPrintln(text)
  }

  fun perform(languageRuntime: LanguageRuntimeConfiguration?): CompletableFuture<DockerAgentImage?> {
    val channelPromise = prepareChannel()
    val auxDetailsPromise = DockerRedirectToTerminal(ttySink).redirectToTerminalLater(channelPromise)
    return auxDetailsPromise
      .thenApply<DockerAgentImage?> {
        // A ServerRuntimeException from the lookup is reported and turned into null, so the chain
        // goes on without introspection. Other exceptions complete the returned future
        // exceptionally.
        try {
          val image = onChannelFinished(it)
          image ?: run { println(message("PrepareImageOperation.unable.to.find.an.image.for.introspection")) }
          return@thenApply image
        }
        catch (e: ServerRuntimeException) {
          println(message("PrepareImageOperation.failed.to.find.image.for.introspection", e.message))
          return@thenApply null
        }
      }
      .thenCompose { image ->
        introspect(image, languageRuntime)
      }
  }

  private fun introspect(
    image: DockerAgentImage?,
    languageRuntime: LanguageRuntimeConfiguration?,
  ): CompletableFuture<DockerAgentImage?> {
    // With no image, or no introspector for the language runtime's type, the image is returned as
    // is and nothing is introspected.
    val withoutIntrospection = CompletableFuture.completedFuture(image)
    if (image == null) return withoutIntrospection
    val introspector = languageRuntime?.runtimeType?.createIntrospector(languageRuntime) ?: return withoutIntrospection
    val introspectable = DockerTargetIntrospectable(docker, image, ttySink)
    val future = introspector.introspect(introspectable)
    return future
      .thenApply { image }
      .whenComplete { _, err ->
        if (err == null) println(message("PrepareImageOperation.introspection.completed"))
        else println(message("PrepareImageOperation.introspection.completed.with.error", err.message))
        introspectable.shutdown()
      }
  }
}
