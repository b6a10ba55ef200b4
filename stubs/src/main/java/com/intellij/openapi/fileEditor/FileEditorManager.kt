// Stands in for the IDE's editor manager: the files open in the project's editors.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

class FileEditorManager(@Suppress("unused") private val project: Project) {
  private val open = CopyOnWriteArrayList<VirtualFile>()

  val openFiles: Array<VirtualFile> get() = open.toTypedArray()

  /** The host opens a file in an editor. */
  fun openFile(file: VirtualFile) {
    open.addIfAbsent(file)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
