// Stand-in for the IDE's ColoredText (com.intellij.ui): text fragments, each with its attributes.
package com.intellij.ui

class ColoredText private constructor(val fragments: List<Pair<String, SimpleTextAttributes>>) {
  class Builder {
    private val fragments = mutableListOf<Pair<String, SimpleTextAttributes>>()

    fun append(text: String, attributes: SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES): Builder =
      apply { fragments += text to attributes }

    fun build(): ColoredText = ColoredText(fragments.toList())
  }

  companion object {
    @JvmStatic
    fun builder(): Builder = Builder()
  }
}
