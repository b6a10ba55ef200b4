/*
 * Builds Swing controls for choosing the branch of a new dev environment, each bound to reactive
 * view-model properties. createBranchSelector swaps its content between one branch text field and
 * a list of per-repository override rows, depending on the repository count. Each override row
 * pairs a repository combo box with a branch field and a remove link. The list is rebuilt whenever
 * the overrides change and shows an add link while remainedRepos is not empty.
 */
package com.intellij.spaceport.gateway.spaceport.devEnv.repo.branches

import circlet.rd.api.spaceport.RdDevConfiguration
import circlet.rd.api.spaceport.RdRepoConnection
import circlet.rd.spaceport.devenv.RepoBranchOverride
import circlet.rd.spaceport.devenv.RepoBranchOverrideVm
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.ui.ComboBox
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv.SpaceportCreateDevEnvComponentFactory
import com.intellij.spaceport.ui.horizontalPanel
import com.intellij.spaceport.ui.panel.spaceComponentWrapper
import com.intellij.spaceport.ui.verticalPanel
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBTextField
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.event.DocumentEvent
import libraries.coroutines.extra.Lifetime
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.effect

/**
 * Builds one row (repository combo box, branch field, remove link) for a single override, wiring
 * the combo box two ways to override.repoId.
 */
private fun branchOverride(lt: Lifetime, override: RepoBranchOverride, branchOverrides: RepoBranchOverrideVm): JComponent {
    val row = horizontalPanel(5).apply {
        background = null
        border = JBUI.Borders.empty()
    }

    // The combo box model takes one snapshot of availableRepos when the row is built and is not
    // refreshed by this code.
    val model = CollectionComboBoxModel(branchOverrides.availableRepos.value)
    val select = ComboBox(model)
    select.renderer = RepoSelectorRenderer()
    select.setMinimumAndPreferredWidth(JBUIScale.scale(150))

    val input = branchInput(lt, override.branch, override.placeholder) {
        preferredSize = Dimension(JBUIScale.scale(345), preferredSize.height)
        minimumSize = Dimension(JBUIScale.scale(345), minimumSize.height)
    }

    runInEdt {
        override.repoId.forEach(lt) { selectedId: String ->
            invokeLater {
                select.selectedItem = branchOverrides.availableRepos.value.firstOrNull { repo ->
                    repo.id == selectedId
                }
            }
        }

        // Writes the chosen repository's id back, which can in turn fire the repoId subscription
        // above.
        select.addItemListener {
            override.repoId.value = (select.selectedItem as RdRepoConnection).id
        }
    }

    val link = ActionLink().apply {
        action = object : AbstractAction(SpaceportGatewayBundle.message("label.dev.env.branch.overrides.remove")) {
            override fun actionPerformed(e: ActionEvent) {
                // Removing the override changes the overrides property, which makes
                // branchesOverrides rebuild every row without this one.
                branchOverrides.overrides.value -= override
            }
        }
    }

    row.add(select)
    row.add(input)
    row.add(link)

    return row
}

/**
 * Returns a vertical panel whose children are regenerated from scratch by an effect each time the
 * overrides list changes.
 */
fun branchesOverrides(lt: Lifetime, branchOverrides: RepoBranchOverrideVm): JComponent {
    val component: JComponent = with(lt) {
        val wrapper = verticalPanel(5).apply {
            background = null
            border = JBUI.Borders.empty()
        }

        runInEdt {
            // Rebuilds the override rows whenever the list of overrides changes
            effect {
                wrapper.removeAll()
                getLive(branchOverrides.overrides).forEach {
                    // Rows are built with the effect's own lifetime rather than lt.
                    wrapper.add(branchOverride(lifetime, it, branchOverrides))
                }

                // The add link appears only while remainedRepos is not empty.
                if (branchOverrides.remainedRepos().isNotEmpty()) {
                    val link = ActionLink().apply {
                        action = object : AbstractAction(SpaceportGatewayBundle.message("label.dev.env.branch.overrides.add")) {
                            override fun actionPerformed(e: ActionEvent) {
                                branchOverrides.addNewOverride()
                            }
                        }
                    }

                    wrapper.add(link)
                }

                // revalidate and repaint are needed because Swing does not lay out or redraw
                // children that are added or removed after the panel is shown.
                wrapper.revalidate()
                wrapper.repaint()
            }
        }

        wrapper
    }

    return component
}

/**
 * Creates a text field whose placeholder and text follow the given properties and which writes
 * each edit, trimmed, back into branch; the builder is applied synchronously before returning.
 */
private fun branchInput(
    lt: Lifetime,
    branch: MutableProperty<String>,
    branchPlaceholder: Property<String>,
    builder: JBTextField.() -> Unit = {}
): JComponent {

    val input = JBTextField()

    runInEdt {

        lt.effect {
            input.emptyText.text = getLive(branchPlaceholder)
        }

        lt.effect {
            input.text = getLive(branch)
        }

        input.document.addDocumentListener(object : DocumentAdapter() {
            override fun textChanged(e: DocumentEvent) {
                runInEdt {
                    // The text is trimmed before it is stored, so " main " becomes "main" in the
                    // property.
                    branch.value = input.text.trim()
                }
            }
        })
    }

    input.builder()

    return input
}

/**
 * The wrapper's content is replaced each time the effect reruns, so the widget kind follows
 * repoCount at runtime.
 */
fun createBranchSelector(
    lt: Lifetime,
    repoCount: Property<Int>,
    branchOverrides: RepoBranchOverrideVm,
    branch: MutableProperty<String>,
    branchPlaceholder: Property<String>,
    selectedTemplate: Property<RdDevConfiguration?>
): JComponent {
    val element = spaceComponentWrapper { }

    lt.effect {
        // For example, a count of 2 shows the override list, while 1 or 0 shows the single branch
        // field.
        if (getLive(repoCount) > 1) {
            element.setContent(branchesOverrides(lt, branchOverrides))
        } else {
            element.setContent(branchInput(lifetime, branch, branchPlaceholder) {
                preferredSize = Dimension(SpaceportCreateDevEnvComponentFactory.IDE_COMBO_BOX_WIDTH, preferredSize.height)
                minimumSize = Dimension(SpaceportCreateDevEnvComponentFactory.IDE_COMBO_BOX_WIDTH, minimumSize.height)
                // The builder runs inside this effect, so reading selectedTemplate here also
                // reruns the effect; the field is editable only while a template is selected.
                isEditable = getLive(selectedTemplate) != null
            })
        }
    }
    return element
}
