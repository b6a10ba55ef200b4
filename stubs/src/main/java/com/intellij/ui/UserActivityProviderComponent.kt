// Stand-in for the IDE's UserActivityProviderComponent (com.intellij.ui.UserActivityProviderComponent): a component
// that tells listeners when the user changed something in it.
package com.intellij.ui

import javax.swing.event.ChangeListener

interface UserActivityProviderComponent {
  fun addChangeListener(changeListener: ChangeListener)

  fun removeChangeListener(changeListener: ChangeListener)
}
