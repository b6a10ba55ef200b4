// Stand-in for the IDE's ModalityState (com.intellij.openapi.application.ModalityState): which modal dialogs a
// queued UI task may run under. This stand-in runs every task on the Swing event queue, so the states are names only.
package com.intellij.openapi.application

class ModalityState private constructor(private val name: String) {
  override fun toString() = name

  companion object {
    @JvmField
    val NON_MODAL: ModalityState = ModalityState("NON_MODAL")
    private val ANY = ModalityState("ANY")

    @JvmStatic
    fun any(): ModalityState = ANY

    @JvmStatic
    fun nonModal(): ModalityState = NON_MODAL

    @JvmStatic
    fun defaultModalityState(): ModalityState = NON_MODAL

    /**
     * Always NON_MODAL, unlike the IDE inside a dialog.
     */
    @JvmStatic
    fun current(): ModalityState = NON_MODAL
  }
}
