/*
 * Builds a clickable Swing component that shows a caption and the name of the selected project
 * next to a drop-down triangle, all inside a SpaceComponentWrapper. One isHovered property, set by
 * the wrapper's mouse listener, recolours the caption. The selectedProject property feeds both the
 * shortened label text and the tooltip through forEach subscriptions tied to the caller's
 * lifetime. Each click builds a new popup whose list is bound to the paged projects under the
 * popup's own nested lifetime. Choosing an item writes to selectedProject, which then updates the
 * label and the tooltip.
 */
package com.intellij.spaceport.gateway.rd

import circlet.client.api.PR_Project
import circlet.platform.api.Ref
import circlet.platform.client.XPagedListOnFlux
import circlet.platform.client.resolve
import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.ui.Mouse
import com.intellij.spaceport.ui.XListUtilities
import com.intellij.spaceport.ui.horizontalPanel
import com.intellij.spaceport.ui.panel.SpaceComponentWrapper
import com.intellij.spaceport.utils.nestedLifetime
import com.intellij.ui.CollectionListModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.UIUtil
import java.awt.Cursor
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListSelectionModel
import libraries.coroutines.extra.Lifetime
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.mutableProperty

/**
 * Creates "Projects: <i>selectedProjectName</i> v".
 *
 * Pressing this link opens a list of projects for selection.
 *
 * Supports inner components highlighting on inner hover.
 */
object SpaceProjectLinkComponentFactory {

  /**
   * Gap passed to horizontalPanel between the caption and the selected-project block;
   * projectAndIconGap does the same between the name and the triangle.
   */
  private const val projectsLabelAndProjectGap = 5
  private const val projectAndIconGap = 3
  private const val minPopupWidth = 250

  /**
   * Returns the wrapper, whose subscriptions stay active for as long as lifetime lasts; a null
   * label drops the leading caption.
   */
  fun create(
    lifetime: Lifetime,
    projects: XPagedListOnFlux<Ref<PR_Project>>,
    selectedProject: MutableProperty<Ref<PR_Project>?>,
    label: String? = SpaceportGatewayBundle.message("label.dev.env.projects"),
    emptyMessage: String = SpaceportGatewayBundle.message("list.item.no.project"),
    maxProjectNameLength: Int = 20,
  ): JComponent {
    val wrapper = SpaceComponentWrapper().apply {
      cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
      setProjectNameTooltip(this, lifetime, selectedProject, maxProjectNameLength)
    }
    val isHovered = mutableProperty(false)
    // Hover is tracked on the wrapper rather than on its children, so the whole link shares one
    // hover state.
    Mouse.addMouseHoveringListener(wrapper) { isHovered.value = it }
    Mouse.addMouseClickListener(wrapper) {
      // The popup's chosen callback can pass null, which clears selectedProject.
      val popup = buildProjectsPopup(projects, emptyMessage) { selectedProject.value = it }
      popup.showUnderneathOf(wrapper)
    }

    wrapper.setContent(createComponent(lifetime, isHovered, selectedProject, label, emptyMessage, maxProjectNameLength))
    return wrapper
  }

  private fun setProjectNameTooltip(
    component: JComponent,
    lifetime: Lifetime,
    selectedProject: MutableProperty<Ref<PR_Project>?>,
    maxProjectNameLength: Int
  ) {
    // A tooltip appears only when the label is truncated. With a limit of 20, a 25-character name
    // gets a tooltip with the full name, while a name of 20 characters or fewer, or a null ref,
    // clears it.
    selectedProject.forEach(lifetime) { ref ->
      val projectName = ref?.resolve()?.name
      if (projectName != null && projectName.length > maxProjectNameLength) {
        component.toolTipText = projectName
      } else {
        component.toolTipText = null
      }
    }
  }

  private fun createProjectsLabel(
    lifetime: Lifetime,
    isHovered: Property<Boolean>,
  ): JComponent {
    val projectsLabel = JBLabel(SpaceportGatewayBundle.message("label.dev.env.projects"))
    // The caption uses the normal label colour while hovered and the dimmer context-help colour
    // otherwise.
    isHovered.forEach(lifetime) { hovered ->
      projectsLabel.foreground = if (hovered) UIUtil.getLabelForeground() else UIUtil.getContextHelpForeground()
    }
    return projectsLabel
  }

  private fun createComponent(
    lifetime: Lifetime,
    isHovered: Property<Boolean>,
    selectedProject: Property<Ref<PR_Project>?>,
    label: String?,
    emptyMessage: String,
    maxProjectNameLength: Int
  ): JComponent {
    val projectsLabel = if (label != null) createProjectsLabel(lifetime, isHovered) else null
    val dropDownLink = createSelectedProjectComponent(lifetime, selectedProject, emptyMessage, maxProjectNameLength)

    return horizontalPanel(projectsLabelAndProjectGap).apply {
      projectsLabel?.let { add(it) }
      add(dropDownLink)
    }
  }

  private fun createSelectedProjectComponent(
    lifetime: Lifetime,
    selectedProject: Property<Ref<PR_Project>?>,
    emptyMessage: String,
    maxProjectNameLength: Int
  ): JComponent {
    val selectedProjectLabel = JBLabel()
    selectedProject.forEach(lifetime) { ref ->
      val projectName = ref?.resolve()?.name?.let { StringUtil.shortenTextWithEllipsis(it, maxProjectNameLength, 0) }
      selectedProjectLabel.text = projectName ?: emptyMessage
    }

    return horizontalPanel(projectAndIconGap).apply {
      add(selectedProjectLabel)
      add(JLabel(AllIcons.General.LinkDropTriangle))
    }
  }

  private fun buildProjectsPopup(
    pagedList: XPagedListOnFlux<Ref<PR_Project>>,
    emptyMessage: String,
    onChosen: (Ref<PR_Project>?) -> Unit,
  ): JBPopup {
    val model = CollectionListModel<Ref<PR_Project>>()
    val list = JBList(model)

    val popupBuilder = projectsPopupBuilder(list, emptyMessage, onChosen)

    val popup = popupBuilder.createPopup()
    // List bindings use the popup's nested lifetime, so each popup's subscriptions are separate
    // from the component's lifetime.
    val popupLifetime = popup.nestedLifetime()

    // The renderer draws any null entry in the model as emptyMessage.
    XListUtilities.bindModelAllowNull(popupLifetime, pagedList, list, model)

    val scrollPane = popupBuilder.scrollPane
    // Reuses the builder's scroll pane so more pages of pagedList load as the list scrolls.
    XListUtilities.bindPagedLoading(popupLifetime, pagedList, list, scrollPane)

    return popup
  }

  private fun projectsPopupBuilder(
    list: JList<Ref<PR_Project>>,
    emptyMessage: String,
    onChosen: (Ref<PR_Project>?) -> Unit,
  ): PopupChooserBuilder<Ref<PR_Project>> {
    return PopupChooserBuilder(list).apply {
      setVisibleRowCount(10)
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
      // With an empty selection, the builder selects an item on its own.
      setAutoSelectIfEmpty(true)
      setRenderer(SpaceProjectRenderer(emptyMessage))
      setItemChosenCallback(onChosen)
      // Keeps the popup height fixed while the filter text narrows the list.
      setAutoPackHeightOnFiltering(false)
      // Filtering matches on the project name; a null or unresolved ref filters as an empty
      // string.
      setNamerForFiltering { ref -> ref?.resolve()?.name ?: "" }
      // Only the width is constrained; a height of 0 leaves the height to the visible row count.
      setMinSize(JBDimension(minPopupWidth, 0))
    }
  }

  /**
   * Draws one project per row by resolving the ref to its name.
   */
  class SpaceProjectRenderer(private val emptyMessage: String) : ColoredListCellRenderer<Ref<PR_Project>>() {
    override fun customizeCellRenderer(list: JList<out Ref<PR_Project>>,
                                       value: Ref<PR_Project>?,
                                       index: Int,
                                       selected: Boolean,
                                       hasFocus: Boolean) {
      if (value == null) {
        append(emptyMessage)
        return
      }
      append(value.resolve().name)
    }
  }

}
