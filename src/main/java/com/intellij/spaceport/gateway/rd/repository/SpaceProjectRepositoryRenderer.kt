package com.intellij.spaceport.gateway.rd.repository

import circlet.platform.client.resolve
import com.intellij.ui.ErrorLabel
import com.intellij.ui.GroupHeaderSeparator
import com.intellij.ui.GroupedElementsRenderer
import com.intellij.ui.SeparatorWithText
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.FontUtil
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.border.Border

/**
 * Renders repositories grouped by project: a caption separator appears above the first repository
 * of each project, judged by comparing projectKey with the previous row.
 */
class SpaceProjectRepositoryRenderer(private val showProjectForSelected: () -> Boolean) :
  GroupedElementsRenderer.List(), ListCellRenderer<SpaceProjectRepository> {
  private lateinit var coloredText: SimpleColoredComponent
  // Wrapper panel that keeps an empty border and ignores any other border set on it
  private val componentWithoutBorders = object : BorderLayoutPanel() {
    init {
      isOpaque = false; border = JBUI.Borders.empty()
    }

    // Only the empty border is accepted; any other border set by the renderer machinery is
    // dropped, so the cell adds no extra insets.
    override fun setBorder(border: Border?) = if (border == JBUI.Borders.empty()) super.setBorder(border) else Unit
    override fun getBorder(): Border = JBUI.Borders.empty()
  }

  /**
   * Relies on the base class having created the separator via createSeparator, which returns a
   * GroupHeaderSeparator; the cast in groupSeparator fails otherwise.
   */
  init {
    groupSeparator.border = JBUI.Borders.empty(2, 0)
  }

  private val groupSeparator: GroupHeaderSeparator
    get() = mySeparatorComponent as GroupHeaderSeparator


  override fun getListCellRendererComponent(
    list: JList<out SpaceProjectRepository>,
    value: SpaceProjectRepository?,
    index: Int,
    isSelected: Boolean,
    cellHasFocus: Boolean
  ): Component {
    // The same component is reused for every cell, so text from the previous row must be cleared
    // first.
    coloredText.clear()
    // A negative index is the combo box's selected-value display, not a list row, so it never
    // starts a group.
    val isFirstRepositoryForProject: Boolean = when {
      index == 0 -> {
        true
      }
      index > 0 -> {
        // Rows are assumed sorted by project; a null value compares its null key against the
        // previous row's key.
        list.model.getElementAt(index - 1).let(SpaceProjectRepository::projectKey) != value?.let(SpaceProjectRepository::projectKey)
      }
      else -> false
    }

    // A null value or missing project yields empty strings rather than failing.
    val projectName: String = value?.project?.let { it.resolve().name } ?: ""
    val repositoryName: String = value?.name ?: ""

    val caption = if (isFirstRepositoryForProject) projectName else null
    // The first group gets no separator line, since nothing sits above it.
    groupSeparator.isHideLine = index == 0
    coloredText.append(repositoryName)
    // Only the selected-value display (index below 0) may append the project name, and only when
    // the callback allows it.
    if (index < 0 && showProjectForSelected()) {
      coloredText.append(FontUtil.spaceAndThinSpace())
      coloredText.append(projectName, SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }

    // List rows get 10 px horizontal padding; the selected-value display gets none.
    coloredText.myBorder = if (index < 0) JBUI.Borders.empty() else JBUI.Borders.empty(0, leftRightGaps)

    val elementComponent = configureComponent(null, null, null, null, isSelected, isFirstRepositoryForProject, caption, -1)

    componentWithoutBorders.addToCenter(elementComponent)

    return componentWithoutBorders
  }

  override fun createSeparator(): SeparatorWithText =
    GroupHeaderSeparator(JBUI.insets(0, 10)).also {
      it.font = JBFont.medium()
    }

  /**
   * coloredText is assigned here, so it must not be used before the base class calls this.
   */
  override fun createItemComponent(): JComponent {
    myTextLabel = ErrorLabel()
    coloredText = SimpleColoredComponent().apply {
      ipad = JBUI.emptyInsets()
      myBorder = JBUI.Borders.empty()
    }
    return coloredText
  }

  companion object {
    private const val leftRightGaps = 10
    private const val separatorGap = 2
  }
}
