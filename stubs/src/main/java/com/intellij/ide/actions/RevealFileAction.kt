// Stand-in for the IDE's "reveal in file manager" (com.intellij.ide.actions.RevealFileAction.openFile): prints the
// path a file manager would open. Every path opened is kept in [opened].
package com.intellij.ide.actions

import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

class RevealFileAction {
  companion object {
    val opened = CopyOnWriteArrayList<Path>()

    @JvmStatic
    fun openFile(file: Path) {
      println("[file manager] $file")
      opened.add(file)
    }
  }
}
