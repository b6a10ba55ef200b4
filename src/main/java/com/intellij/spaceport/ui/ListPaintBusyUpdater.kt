/*
 * Wraps a JBList as a Boolean callback that switches the list's busy painting on or off.
 */
package com.intellij.spaceport.ui

import com.intellij.ui.components.JBList

// Function reference to JBList::setPaintBusy
internal class ListPaintBusyUpdater(
  private val list: JBList<*>,
) : (Boolean) -> Unit {
  override fun invoke(p0: Boolean) {
    list.setPaintBusy(p0)
  }
}
