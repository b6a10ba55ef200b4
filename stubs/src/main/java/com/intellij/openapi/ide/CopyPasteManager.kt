// Stand-in for the IDE's clipboard (com.intellij.openapi.ide.CopyPasteManager): the system clipboard where there is
// one; the last contents set are kept in [contents] (and printed without a display).
package com.intellij.openapi.ide

import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable

class CopyPasteManager private constructor() {
  @Volatile
  var contents: Transferable? = null
    private set

  fun setContents(content: Transferable) {
    contents = content
    if (GraphicsEnvironment.isHeadless()) println("[clipboard] ${content.getTransferData(DataFlavor.stringFlavor)}")
    else Toolkit.getDefaultToolkit().systemClipboard.setContents(content, null)
  }

  companion object {
    private val instance = CopyPasteManager()

    @JvmStatic
    fun getInstance(): CopyPasteManager = instance
  }
}
