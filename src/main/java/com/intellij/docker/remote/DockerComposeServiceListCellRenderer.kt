package com.intellij.docker.remote

import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList

/** Shows the services, and "Loading…" while [isLoading] says they are being read. */
class DockerComposeServiceListCellRenderer(private val isLoading: () -> Boolean) : DefaultListCellRenderer() {
  /**
   * isLoading is read on every render, so the rows show their values again on the first repaint
   * after loading ends.
   */
  override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component =
    super.getListCellRendererComponent(list, if (isLoading()) "Loading…" else value, index, isSelected, cellHasFocus)
}
