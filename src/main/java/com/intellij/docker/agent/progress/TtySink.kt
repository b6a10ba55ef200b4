package com.intellij.docker.agent.progress

/**
 * Where a TTY's text goes, with the escape sequences of colours, the cursor and the screen.
 */
fun interface TtySink {
  fun print(text: String)

  fun ttyPrintln(text: String = "") = print("$text\r\n")

  fun coloredTtyPrintln(text: String, color: Colors) = ttyPrintln(color.applyTo(text))

  /**
   * Private mode 25: h shows the cursor, l hides it.
   */
  fun ttyCursorShow(show: Boolean) = print(if (show) "\u001B[?25h" else "\u001B[?25l")

  /**
   * Moves the cursor home, then erases the whole screen.
   */
  fun ttyClearScreen() = print("\u001B[H\u001B[2J")

  enum class Colors(private val code: Int) {
    BLUE(34), GREEN(32), ORANGE(33), RED(31);

    // 0 resets the colour so it does not spill into later text. For example, RED wraps text in
    // ESC[31m and ESC[0m.
    fun applyTo(text: String): String = "\u001B[${code}m$text\u001B[0m"
  }

  companion object {
    /** Drops everything. */
    val NULL: TtySink = TtySink { }

    fun wrap(printer: (String) -> Unit): TtySink = TtySink(printer)

    /** For a plain-text output: escape sequences and line ends are dropped, blank text is not passed on. */
    fun wrapNonTty(printer: (String) -> Unit): TtySink = TtySink { text ->
      text.replace(Regex("\u001B\\[[0-9;?]*[A-Za-z]"), "").trimEnd('\r', '\n').takeIf { it.isNotBlank() }?.let(printer)
    }
  }
}

/** Moves the cursor to the start of the line printed last and erases that line. */
fun ttyClearPreviousLine(sink: TtySink) = sink.print("\u001B[1A\u001B[2K\r")
