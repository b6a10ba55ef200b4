/*
 * Extension helpers that tie Kotlin UI DSL cells, rows and panels to reactive properties, each
 * subscription lasting as long as the given lifetime. The visibility helpers reapply the
 * property's value on every change, while the combo box helper binds in both directions.
 */
package com.intellij.spaceport.gateway.rd

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import libraries.coroutines.extra.Lifetime
import runtime.reactive.LoadingValue
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.unsafeGetOrNull

object SpaceRdUiBindings {

    /**
     * Binds in both directions: property changes update the selection, and each item event writes
     * the selection back into the property.
     */
    fun <T, C : ComboBox<T>> Cell<C>.bindItemOnInput(lifetime: Lifetime, p: MutableProperty<T?>): Cell<C> =
        applyToComponent {
            p.forEach(lifetime) {
                // The selection change is deferred to the UI thread instead of being applied
                // inside the property callback.
                invokeLater {
                    setSelectedItem(it)
                }
            }
            addItemListener {
                // This cast is unchecked; an empty selection writes null.
                p.value = selectedItem as T?
            }
        }

    fun Row.visibleIfNotEmpty(lifetime: Lifetime, p: Property<LoadingValue<List<*>>>): Row =
        apply {
            p.forEach(lifetime) {
                // The row is shown only when the value yields a non-empty list; a null or empty
                // result hides it.
                visible(it.unsafeGetOrNull()?.isNotEmpty() == true)
            }
        }

    fun Panel.visibleIf(lifetime: Lifetime, p: Property<Boolean>): Panel = apply {
        p.forEach(lifetime) {
            visible(it)
        }
    }

    fun Row.visibleIf(lifetime: Lifetime, p: Property<Boolean>): Row = apply {
        p.forEach(lifetime) {
            visible(it)
        }
    }

    fun Row.visibleIfNot(lifetime: Lifetime, p: Property<Boolean>): Row = apply {
        p.forEach(lifetime) {
            // This is the inverse of `visibleIf`, so a true value hides the row.
            visible(!it)
        }
    }
}
