package com.intellij.spaceport.gateway.rd

import circlet.platform.client.XPagedListOnFlux
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import javax.swing.DefaultComboBoxModel
import javax.swing.ListCellRenderer
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.launch
import runtime.reactive.Property
import runtime.reactive.forEach

/**
 * A combo box over the paged list [property] holds (all its pages are loaded): [listItemsPicker] picks the item
 * shown first and selected, [listTransformer] gives the items after it. A new list replaces the items.
 */
fun <T> Row.comboBox(
  lt: Lifetime,
  property: Property<XPagedListOnFlux<List<T>>>,
  renderer: ListCellRenderer<in T>,
  listTransformer: (List<List<T>>) -> List<T>,
  listItemsPicker: (List<List<T>>) -> T?,
): Cell<ComboBox<T>> {
  val model = DefaultComboBoxModel<T>()
  val cell = comboBox(model).applyToComponent { this.renderer = renderer }
  lt.forEach(property) { pagedList ->
    pagedList.elements.forEach(lifetime) { pages ->
      runInEdt {
        val picked = listItemsPicker(pages)
        // The picked item goes first, then the transformed list; if the transformer also returns
        // it, it appears twice.
        model.removeAllElements()
        picked?.let(model::addElement)
        model.addAll(listTransformer(pages))
        model.selectedItem = picked
      }
    }
    // Fetches pages until none remain. Each new page re-runs the update above with all pages
    // loaded so far.
    launch { while (pagedList.hasMore.value) pagedList.more() }
  }
  return cell
}
