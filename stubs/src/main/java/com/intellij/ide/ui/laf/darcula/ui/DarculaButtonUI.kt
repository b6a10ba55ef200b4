// Stand-in for the IDE's button look (com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI): the client property that
// marks a default button.
package com.intellij.ide.ui.laf.darcula.ui

object DarculaButtonUI {
  const val DEFAULT_STYLE_KEY = "JButton.buttonType.default"
}
