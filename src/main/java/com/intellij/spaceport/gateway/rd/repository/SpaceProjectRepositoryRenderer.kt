/*
 * Renders a list of SpaceProjectRepository entries grouped by project, with a header separator
 * that shows the project name above each group. Each call to getListCellRendererComponent reuses
 * one coloredText component and one wrapper panel. It clears the text, decides whether this cell
 * starts a new group by comparing its projectKey with the previous element, and fills in the
 * repository name. It then lets the inherited configureComponent build the cell with the
 * separator. A negative index means the value is drawn outside the list rows, as a combo box does,
 * so that case gets no side gaps and may add the grayed project name.
 */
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

class SpaceProjectRepositoryRenderer(
    private val showProjectForSelected: () -> Boolean
) : GroupedElementsRenderer.List(), ListCellRenderer<SpaceProjectRepository> {

    private lateinit var coloredText: SimpleColoredComponent

    init {
        // JBUI.Borders.empty(vertical, horizontal) gives separatorGap above and below the header
        // and nothing at the sides, because the sides come from the insets in createSeparator.
        groupSeparator.border = JBUI.Borders.empty(separatorGap, 0)
    }

    // Keeps its own empty border and ignores any other border set on it
    private val componentWithoutBorders = object : BorderLayoutPanel() {
        init {
            isOpaque = false
            border = JBUI.Borders.empty()
        }

        override fun setBorder(border: Border?) {
            if (border == JBUI.Borders.empty()) {
                super.setBorder(border)
            }
        }

        override fun getBorder(): Border {
            return JBUI.Borders.empty()
        }
    }

    // Overriding default separator to have left and right insets
    override fun createSeparator(): SeparatorWithText {
        return GroupHeaderSeparator(JBUI.insets(0, leftRightGaps)).apply {
            font = JBFont.medium()
        }
    }

    /**
     * This cast holds only because createSeparator returns a GroupHeaderSeparator.
     */
    private val groupSeparator
        get() = mySeparatorComponent as GroupHeaderSeparator

    override fun createItemComponent(): JComponent {
        myTextLabel = ErrorLabel()
        coloredText = SimpleColoredComponent()
        coloredText.ipad = JBUI.emptyInsets()
        coloredText.myBorder = JBUI.Borders.empty()

        return coloredText
    }

    override fun getListCellRendererComponent(
        list: JList<out SpaceProjectRepository>,
        value: SpaceProjectRepository?,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean
    ): Component {
        // The same coloredText is reused for every cell, so without clearing it each call would
        // append to the text of the cell drawn before.
        coloredText.clear()

        // For project keys A, A, B this gives true, false, true. A negative index gives false, so
        // the selected value drawn outside the list never has a header.
        val shouldDrawSeparator = index == 0 || index > 0 && (list.model.getElementAt(index - 1).projectKey() != value?.projectKey())

        // A null value yields empty strings for both names rather than failing.
        val projectName = value?.project?.resolve()?.name.orEmpty()
        val repoName = value?.name ?: ""

        val separatorText = if (shouldDrawSeparator) projectName else null

        // The first group has nothing above it, so its header shows the text without a line.
        groupSeparator.setHideLine(index == 0)

        coloredText.append(repoName)

        // Show project name for selected repository if needed
        if (index < 0 && showProjectForSelected()) {
            coloredText.append(FontUtil.spaceAndThinSpace())
            coloredText.append(projectName, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }

        if (index < 0) {
            coloredText.myBorder = JBUI.Borders.empty()
        } else {
            // space from left/right
            coloredText.myBorder = JBUI.Borders.empty(0, leftRightGaps)
        }

        val elementComponent = configureComponent(
            null,
            null,
            null,
            null,
            isSelected,
            shouldDrawSeparator,
            separatorText,
            -1
        )

        // Adding to the center replaces the component added by the previous call, so the single
        // wrapper panel is reused for every cell.
        componentWithoutBorders.addToCenter(elementComponent)
        return componentWithoutBorders
    }

    companion object {
        /**
         * Gaps are in unscaled pixels and are scaled by JBUI when the borders and insets are
         * built.
         */
        private const val leftRightGaps = 10
        private const val separatorGap = 2
    }
}
