/*
 * Requests the next page of a filtered list once scrolling passes the 0.7f threshold given to the
 * base listener, launching the loader on the ui dispatcher inside the lifetime.
 */
package com.intellij.spaceport.ui

import com.intellij.util.ui.scroll.BoundedRangeModelThresholdListener

import javax.swing.BoundedRangeModel

import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.launch

import runtime.ui
import runtime.x.XFilteredListState

class XFilteredListThresholdReachedListener(
  model: BoundedRangeModel,
  private val lt: Lifetime,
  private val xList: XFilteredListState<*>,
) : BoundedRangeModelThresholdListener(model, 0.7f) {
  override fun onThresholdReached() {
    // Starts a load only while the lifetime is alive, no page is loading and more data remains.
    if (!lt.isTerminated && !xList.isLoading.value && xList.hasMore.value) {
      lt.launch(ui, XFilteredListNextPageLoader(xList))
    }
  }
}
