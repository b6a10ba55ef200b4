package com.intellij.docker.compose

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The compose files whose services the Services view shows and keeps up to date, by URL.
 */
@Service(Service.Level.APP)
class ComposeFilesSynchronizedWithServiceView {
  /**
   * A copy-on-write set lets threads add, remove and iterate without locking, and it keeps each
   * URL once however often it is added.
   */
  private val urls = CopyOnWriteArraySet<String>()

  /** The files that still exist. */
  fun getFiles(): Collection<VirtualFile> = urls.mapNotNull { VirtualFileManager.getInstance().findFileByUrl(it) }

  fun addFile(url: String) {
    urls += url
  }

  fun removeFile(url: String) {
    urls -= url
  }

  companion object {
    @JvmStatic
    fun getInstance(): ComposeFilesSynchronizedWithServiceView =
      ApplicationManager.getApplication().getService(ComposeFilesSynchronizedWithServiceView::class.java)
  }
}
