// Stand-in for the IDE's environment access API read outcome (com.intellij.platform.eel.ReadResult): only the members this project calls.
package com.intellij.platform.eel

/** Whether a read hit the end of the file; the bytes read are the advance of the caller's buffer. */
enum class ReadResult {
  EOF, NOT_EOF;

  companion object {
    fun fromNumberOfReadBytes(bytes: Int): ReadResult = if (bytes < 0) EOF else NOT_EOF
  }
}
