// Stand-in for the IDE's clipboard (com.intellij.openapi.ide.CopyPasteManager): the system clipboard where there is
// one, else the contents set are printed.
package com.intellij.openapi.ide

import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable

class CopyPasteManager private constructor() {
  fun setContents(content: Transferable) {
    if (GraphicsEnvironment.isHeadless()) println("[clipboard] ${content.getTransferData(DataFlavor.stringFlavor)}")
    else Toolkit.getDefaultToolkit().systemClipboard.setContents(content, null)
  }

  companion object {
    private val instance = CopyPasteManager()

    @JvmStatic
    fun getInstance(): CopyPasteManager = instance
  }
}
