// Stand-in for the UI DSL's ComponentPredicate (com.intellij.ui.layout.ComponentPredicate): a condition on components
// that tells its listeners the new result when it may have changed.
package com.intellij.ui.layout

abstract class ComponentPredicate : () -> Boolean {
  abstract fun addListener(listener: (Boolean) -> Unit)
}
