/*
 * Builds a clickable selector for a dev configuration: a wrapper shows the selected
 * configuration's shortened name, its project name and a drop-down triangle. Clicking it opens a
 * single-selection chooser popup, and the chosen entry is written back into templateRef. The
 * popup's choices come from availableTemplates, copied into a local property only when a loaded
 * value arrives. Label texts and the tooltip follow templateRef through forEach subscriptions
 * bound to lt. Popup rows resolve each Ref for rendering and for filtering by name.
 */
package com.intellij.spaceport.gateway.spaceport.devEnv.devConf

import circlet.platform.api.Ref
import circlet.platform.client.resolve
import circlet.rd.api.spaceport.RdDevConfiguration
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.ui.Mouse
import com.intellij.spaceport.ui.horizontalPanel
import com.intellij.spaceport.ui.panel.spaceComponentWrapper
import com.intellij.ui.CollectionListModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ColoredText
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.NamedColorUtil
import java.awt.Cursor
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListSelectionModel
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.launch
import runtime.reactive.LoadingProperty
import runtime.reactive.LoadingValue
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.SequentialLifetimes
import runtime.reactive.effect
import runtime.reactive.mutableProperty
import runtime.ui

internal object SpaceportDevConfSelectFactory {
    private const val devConfListLabelAndDevConfGap = 5
    private const val devConfAndIconGap = 3
    private const val minPopupWidth = 250

    fun create(
        lt: Lifetime,
        templateRef: MutableProperty<Ref<RdDevConfiguration>?>,
        availableTemplates: LoadingProperty<List<Ref<RdDevConfiguration>>>,
        maxDevConfNameLength: Int = 20,
    ): JComponent {
        val wrapper = spaceComponentWrapper {
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
            // The tooltip carries the full name only when the label would shorten it; for example,
            // with a limit of 20 a 25-character name gets a tooltip and a 12-character name clears
            // it.
            setDevConfigNameTooltip(this, lt, templateRef, maxDevConfNameLength)
        }

        val isHovered = mutableProperty(false)
        // Holds the last loaded list and starts empty, so a click before loading finishes opens a
        // popup with no rows.
        val devTemplates = mutableProperty<List<Ref<RdDevConfiguration>>>(emptyList())

        Mouse.addMouseHoveringListener(wrapper) { isHovered.value = it }

        // Each click launches its popup work on lifetimes.next(), a lifetime derived from lt.
        val lifetimes = SequentialLifetimes(lt)
        Mouse.addMouseClickListener(wrapper) {
            launch(lifetimes.next(), ui) {
                // The popup is built from the list value at click time; choosing a row only sets
                // templateRef, and the labels update through their own subscriptions.
                val popup = buildDevConfListPopup(devTemplates.value) {
                    templateRef.value = it
                }
                popup.showUnderneathOf(wrapper)
            }
        }

        // The subscription to availableTemplates is registered from the event dispatch thread.
        runInEdt {
            effect(lt) {
                availableTemplates.forEach(lifetime) { templates ->
                    if (templates is LoadingValue.Loaded<List<Ref<RdDevConfiguration>>>) {
                        devTemplates.value = templates.value
                    }
                }
            }
        }

        wrapper.setContent(createComponent(lt, templateRef, maxDevConfNameLength))
        return wrapper
    }

    private fun setDevConfigNameTooltip(
        wrapper: JComponent,
        lt: Lifetime,
        templateRef: Property<Ref<RdDevConfiguration>?>,
        maxDevConfNameLength: Int,
    ) {
        templateRef.forEach(lt) {
            val devConfName = it?.resolve()?.name
            if (devConfName != null && devConfName.length > maxDevConfNameLength) {
                wrapper.toolTipText = devConfName
            } else {
                wrapper.toolTipText = null
            }
        }
    }

    private fun createComponent(
        lt: Lifetime,
        templateRef: Property<Ref<RdDevConfiguration>?>,
        maxDevConfNameLength: Int,
    ): JComponent {
        val dropDownLink = createSelectedDevConfComponent(lt, templateRef, maxDevConfNameLength)

        val panel = horizontalPanel(devConfListLabelAndDevConfGap)
        panel.add(dropDownLink)
        return panel
    }

    private fun createSelectedDevConfComponent(
        lt: Lifetime,
        templateRef: Property<Ref<RdDevConfiguration>?>,
        maxDevConfNameLength: Int,
    ): JComponent {
        val selectedDevConfLabel = JBLabel()
        val selectedDevConfProjectLabel = JBLabel().apply {
            foreground = NamedColorUtil.getInactiveTextColor()
        }

        templateRef.forEach(lt) {
            val template = it?.resolve()
            // shortenTextWithEllipsis with a suffix length of 0 keeps the start of the name within
            // maxDevConfNameLength. The empty-selection message is used when nothing is selected
            // or the name is null.
            selectedDevConfLabel.text = template?.name?.let {
                StringUtil.shortenTextWithEllipsis(it, maxDevConfNameLength, 0)
            } ?: SpaceportGatewayBundle.message("select.dev.env.conf.empty")

            // An empty selection or an unresolved project name leaves the project label blank.
            selectedDevConfProjectLabel.text = template?.project?.resolve()?.name ?: ""
        }

        val panel = horizontalPanel(devConfAndIconGap)

        panel.add(selectedDevConfLabel)
        panel.add(selectedDevConfProjectLabel)
        panel.add(JLabel(AllIcons.General.LinkDropTriangle))

        return panel
    }

    fun buildDevConfListPopup(
        devConfs: List<Ref<RdDevConfiguration>>,
        onChosen: (Ref<RdDevConfiguration>) -> Unit
    ): JBPopup {
        val model = CollectionListModel<Ref<RdDevConfiguration>>()
        val list = JBList(model)
        // The empty-selection message is handed to the renderer for null rows.
        val popupBuilder = devConfsPopupBuilder(list, SpaceportGatewayBundle.message("select.dev.env.conf.empty"), onChosen)

        // The popup is created before the model is filled; the items still appear because the list
        // reads from the same model.
        val popup = popupBuilder.createPopup()
        devConfs.forEach { model.add(it) }
        return popup
    }

    private fun devConfsPopupBuilder(
        list: JList<Ref<RdDevConfiguration>>,
        emptyMessage: String,
        onChosen: (Ref<RdDevConfiguration>) -> Unit,
    ): PopupChooserBuilder<Ref<RdDevConfiguration>> {
        val builder = PopupChooserBuilder(list)
        // At most 10 rows are visible at once.
        builder.setVisibleRowCount(10)
        builder.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        builder.setAutoSelectIfEmpty(true)

        builder.setRenderer(SpaceDevConfRenderer(emptyMessage))
        builder.setItemChosenCallback { onChosen(it) }
        // Disables automatic repacking of the popup height on filtering, so the height is kept
        // when typing narrows the list.
        builder.setAutoPackHeightOnFiltering(false)
        // Typed filter text is matched against the resolved configuration name, and a missing name
        // matches as an empty string.
        builder.setNamerForFiltering { it?.resolve()?.name ?: "" }

        // Only the width is constrained; a height of 0 leaves the minimum height open.
        builder.setMinSize(JBDimension(minPopupWidth, 0))

        return builder
    }

    class SpaceDevConfRenderer(private val emptyMessage: String) : ColoredListCellRenderer<Ref<RdDevConfiguration>>() {

        override fun customizeCellRenderer(
            list: JList<out Ref<RdDevConfiguration>>,
            value: Ref<RdDevConfiguration>?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // A null row shows the empty-selection message instead of a configuration.
            if (value == null) {
                append(emptyMessage)
            } else {
                val template = value.resolve()
                append(ColoredText.builder().apply {
                    append(template.name)
                    // The project name follows the configuration name after a space, drawn in
                    // grayed text.
                    append(" ${template.project.resolve().name}", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
                    .build()
                )
            }
        }
    }
}
