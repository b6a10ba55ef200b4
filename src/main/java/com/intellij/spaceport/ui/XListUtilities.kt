/*
 * Binds paged reactive lists to Swing components. Vertical scroll bar changes are passed to
 * threshold listeners that are built from the list. Batch results are copied into list and combo
 * box models, and loading flags go to listeners or to the list's busy painting. The Property
 * variants rebind through view, so each list value gets its own lifetime. Every binding ends with
 * the lifetime it was given, and the scroll bindings remove their change listener at that point.
 */
package com.intellij.spaceport.ui

import circlet.platform.client.BatchResult
import circlet.platform.client.XPagedListOnFlux
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.CollectionListModel
import com.intellij.ui.components.JBList
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.event.ChangeEvent
import libraries.coroutines.extra.Lifetime
import org.jetbrains.annotations.ApiStatus
import runtime.reactive.Property
import runtime.reactive.view
import runtime.x.XBasicFlux
import runtime.x.XFilteredListState

@ApiStatus.Internal
object XListUtilities {

    fun bindXListPropertyScrolling(lifetime: Lifetime, xListProperty: Property<XBasicFlux<*>>, scrollableList: JScrollPane) {
        // Each list the property supplies is bound with the lifetime lt that view passes along
        // with it, so no scroll binding outlives the list it belongs to.
        xListProperty.view(lifetime) { lt, xList -> bindXListScrolling(lt, xList, scrollableList) }
    }

    fun bindXListScrolling(lifetime: Lifetime, xList: XBasicFlux<*>, scrollableList: JScrollPane) {
        val model = scrollableList.verticalScrollBar.model
        val listener = XListThresholdReachedListener(model, lifetime, xList)
        // If the scroll position does not move after a page arrives, the model fires no event. The
        // synthetic event makes the threshold check run again without any user scrolling.
        xList.isLoading.forEach(lifetime) {
            if (!it) {
                // after a request is finished (no matter if it failed or succeeded),
                // dispatch a fake scroll changed event
                listener.stateChanged(ChangeEvent(xList))
            }
        }
        model.addChangeListener(listener)
        // The listener is detached when the lifetime ends, so the shared scroll model stops
        // notifying about a list that is no longer bound.
        lifetime.add(fun() {
            model.removeChangeListener(listener)
        })
    }

    /**
     * Same wiring as the XBasicFlux overload, but it uses the filtered-list threshold listener.
     */
    fun bindXListScrolling(lifetime: Lifetime, xList: XFilteredListState<*>, scrollableList: JScrollPane) {
        val model = scrollableList.verticalScrollBar.model
        val listener = XFilteredListThresholdReachedListener(model, lifetime, xList)
        xList.isLoading.forEach(lifetime) {
            if (!it) {
                // after a request is finished (no matter if it failed or succeeded),
                // dispatch a fake scroll changed event
                listener.stateChanged(ChangeEvent(xList))
            }
        }
        model.addChangeListener(listener)
        lifetime.add(fun() {
            model.removeChangeListener(listener)
        })
    }

    fun <T> bindXListPropertyBatchesToListModel(lifetime: Lifetime, xListProperty: Property<XPagedListOnFlux<T>>, listModel: CollectionListModel<T>) {
        xListProperty.view(lifetime) { innerLifetime, xList ->
            listModel.removeAll()
            bindXListBatchesToListModel(innerLifetime, xList, listModel)
        }
    }

    private fun <T> bindXListBatchesToListModel(lifetime: Lifetime,
                                                xList: XPagedListOnFlux<T>,
                                                listModel: CollectionListModel<T>) {
        // Reset empties the model and More appends the batch's items, so the model follows the
        // batches in the order they arrive.
        xList.batches.forEach(lifetime) {
            when (it) {
                is BatchResult.Reset -> listModel.removeAll()
                is BatchResult.More -> listModel.add(it.items)
            }
        }
    }

    fun bindXListPropertyLoading(
        lifetime: Lifetime,
        xListProperty: Property<XPagedListOnFlux<*>>,
        loadingStateListener: LoadingStateListener
    ) {
        xListProperty.view(lifetime) { innerLifetime, xList ->
            loadingStateListener.loadingStateChanged(false)
            bindXListLoading(innerLifetime, xList, loadingStateListener)
        }
    }

    private fun bindXListLoading(
        lifetime: Lifetime,
        xList: XPagedListOnFlux<*>,
        loadingStateListener: LoadingStateListener
    ) {
        xList.isLoading.forEach(lifetime, LoadingStateForwarder(loadingStateListener))
    }

    fun bindPagedLoading(
        lifetime: Lifetime,
        pagedList: XPagedListOnFlux<*>,
        list: JBList<*>,
        scrollPane: JScrollPane
    ) {
        pagedList.isLoading.forEach(lifetime, ListPaintBusyUpdater(list))
        bindXListScrolling(lifetime, pagedList, scrollPane)
    }

    fun <T, U> bindModel(
        lifetime: Lifetime,
        pagedList: XPagedListOnFlux<U>,
        model: CollectionComboBoxModel<T>,
        mapper: (List<U>) -> List<T>,
        default: (List<U>) -> T? = { null },
        withEmpty: Boolean
    ) {
        // The model is first filled from the current snapshot of elements and then kept up to date
        // from batches. For example, with withEmpty false, elements [a, b] and default returning
        // x, the model becomes [x, mapper([a, b])...] and x is selected.
        model.removeAll()
        if (withEmpty) {
            model.add(null)
        } else {
            default(pagedList.elements.value)?.let {
                model.add(it)
                model.selectedItem = it
            }
        }

        model.add(mapper(pagedList.elements.value))

        pagedList.batches.forEach(lifetime) {
            when (it) {
                is BatchResult.Reset -> model.removeAll()
                is BatchResult.More -> {
                    // Once a Reset has emptied the model, the first More batch puts the default
                    // item back and selects it before adding the mapped items.
                    if (model.isEmpty) {
                        default(pagedList.elements.value)?.let {
                            model.add(it)
                            model.selectedItem = it
                        }
                    }
                    model.add(mapper(it.items))
                }
            }

        }

    }

    fun <T> bindModelAllowNull(
        lifetime: Lifetime,
        pagedList: XPagedListOnFlux<T>,
        list: JList<T>,
        model: CollectionListModel<T>
    ) {
        model.removeAll()

        // The leading null entry is added only when there are elements. An empty snapshot leaves
        // the model empty.
        pagedList.elements.value.takeIf { it.isNotEmpty() }?.let {
            model.add(null)
            model.add(it)
        }

        pagedList.batches.forEach(lifetime) {
            when (it) {
                is BatchResult.Reset -> model.removeAll()
                is BatchResult.More -> {
                    // Adding items can change the selection, so the selected index is saved first
                    // and restored afterwards. For example, index 3 stays 3 after a batch is
                    // appended.
                    val index = list.selectedIndex
                    if (model.isEmpty && it.items.isNotEmpty()) {
                        model.add(null)
                    }
                    model.add(it.items)
                    list.selectedIndex = index
                }
            }

        }

    }
}
