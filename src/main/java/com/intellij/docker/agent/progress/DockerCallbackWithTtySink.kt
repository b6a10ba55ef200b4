package com.intellij.docker.agent.progress

/**
 * A callback of the engine's stream that shows its messages on a TTY.
 */
abstract class DockerCallbackWithTtySink<T>(ttySink: TtySink) : AgentResultCallbackTemplate<DockerCallbackWithTtySink<T>, T>() {
  protected val ttyHandler: TtyHandler = TtyHandler(ttySink)

  class TtyHandler(private val ttySink: TtySink) {
    // Only the first matching field is printed, so an item with both error and stream shows just
    // the error. An item matching none prints nothing.
    fun handleItem(item: DockerResponseItem) {
      when {
        item.error != null -> ttySink.coloredTtyPrintln(item.error, TtySink.Colors.RED)
        item.stream != null -> ttySink.print(item.stream.replace("\n", "\r\n"))
        // The progress bars of layers in transfer are left out: each layer's steps are shown.
        item.status != null && item.progress == null -> ttySink.ttyPrintln(listOfNotNull(item.id, item.status).joinToString(": "))
      }
    }
  }
}
