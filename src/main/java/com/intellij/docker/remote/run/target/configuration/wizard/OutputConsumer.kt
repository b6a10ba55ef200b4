package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.agent.progress.TtySink
import java.util.function.Consumer

/** Shows a command's output on [ttySink] as it comes and keeps all of it in [output]. */
class OutputConsumer(private val ttySink: TtySink) : Consumer<String> {
  private val text = StringBuffer()

  val output: String get() = text.toString()

  override fun accept(chunk: String) {
    // Kept with its own line breaks; only the echoed copy is normalized.
    text.append(chunk)
    ttySink.print(normalizeNewLines(chunk))
  }
}
