package com.intellij.docker.remote

import com.intellij.ui.CollectionComboBoxModel

/** The items with [placeholder] first, which stands for no choice; [selected] is selected. */
class CollectionComboBoxModelWithPlaceholder<T>(items: List<T>, selected: T?, placeholder: T) : CollectionComboBoxModel<T>() {
  init {
    // Added before the items, so the placeholder is always the first entry.
    add(placeholder)
    add(items)
    selectedItem = selected
  }
}
