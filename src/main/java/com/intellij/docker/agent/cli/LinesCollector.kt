package com.intellij.docker.agent.cli

/**
 * Collects output chunks into lines. A chunk may end in the middle of a line; the rest of that line
 * comes with the next chunk. "\r\n" and "\n" both end a line.
 */
class LinesCollector {
  private val lines = mutableListOf<String>()
  private val current = StringBuilder()

  /**
   * Both methods share the instance lock, so lines() never sees a chunk that is half processed.
   */
  @Synchronized
  fun processChunk(chunk: String) {
    for (c in chunk) {
      if (c == '\n') {
        // Only a `\r` just before `\n` is dropped, and a lone `\r` stays. This works even when the
        // two arrive in different chunks.
        if (current.endsWith('\r')) current.setLength(current.length - 1)
        lines.add(current.toString())
        current.setLength(0)
      }
      else current.append(c)
    }
  }

  /**
   * The complete lines, then the unfinished last line if it is not empty.
   */
  @Synchronized
  fun lines(): List<String> = if (current.isEmpty()) lines.toList() else lines + current.toString()
}
