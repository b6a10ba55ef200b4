/*
 * Builds a form row holding a repository combo box fed by the view model's paged repository list.
 * The preferred entry is the view model's initial repository, else the repository whose name was
 * last stored, else the first of a sole page. Each change of the combo box's selection writes the
 * repository's name to application properties. Validation reports missing permissions, and
 * applying the form fails when nothing is selected.
 */
package com.intellij.spaceport.gateway.rd.repository

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.ui.ComboBox
import com.intellij.spaceport.gateway.rdLifetime
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.rd.SpaceRdUiBindings
import com.intellij.spaceport.gateway.rd.comboBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.rd.swing.selectedItemProperty
import libraries.coroutines.extra.Lifetime

/**
 * Properties key under which the name of the last chosen repository is stored between sessions.
 */
private val lastRepoKey = "gateway.space.plugin.last.repository"

internal fun Row.repositoriesSelector(
    lt: Lifetime,
    repositoriesVm: SpaceCreateRdRepositoriesVm
): Cell<ComboBox<SpaceProjectRepository>> {
    val renderer = SpaceProjectRepositoryRenderer {
        repositoriesVm.selectedRepository.value != null
    }
    val saved = getSavedRepoSelection()
    // Initial repository, else the last saved one, else the only one if there is a single page
    val predefinedOrFirst = { repositoriesPages: List<List<SpaceProjectRepository>> ->
        repositoriesVm.initialRepository.value
            ?: repositoriesPages.flatten().find { it.name == saved }
            ?: repositoriesPages.singleOrNull()?.firstOrNull()
    }
    // listTransformer flattens the pages and removes the preferred repository, while
    // listItemsPicker gets that same preferred repository.
    val comboCell = comboBox(
        lt,
        property = repositoriesVm.repositories,
        renderer,
        listTransformer = { repositoriesPages ->
            val repository = predefinedOrFirst(repositoriesPages)
            repositoriesPages.flatten().filter { repo -> repo != repository }
        },
        listItemsPicker = predefinedOrFirst
    ).validationInfo {
        // Validation runs again each time the permission property changes, so this error shows up
        // or clears on its own.
        if (!repositoriesVm.hasPermissionsToCreateDevEnv.value) {
            error(SpaceportGatewayBundle.message("dialog.message.no.permissions.to.create.dev.env"))
        } else null
    }.validationRequestor { validate ->
        repositoriesVm.hasPermissionsToCreateDevEnv.forEach(lt) { validate() }
    }.applyToComponent {
        // Persists every selection change; saveRepoSelection ignores null.
        selectedItemProperty().view(lt.rdLifetime()) { _, repo ->
            saveRepoSelection(repo)
        }
    }.errorOnApply(SpaceportGatewayBundle.message("dialog.message.repository.cannot.be.empty")) {
        it.selectedItem == null
    }

    // Connects the combo box to selectedRepository so that choices made in the combo box reach the
    // view model.
    return with(SpaceRdUiBindings) { comboCell.bindItemOnInput(lt, repositoriesVm.selectedRepository) }
}

/**
 * Returns null when no name has been stored yet, so the saved-name fallback matches nothing.
 */
private fun getSavedRepoSelection() = PropertiesComponent.getInstance().getValue(lastRepoKey)

private fun saveRepoSelection(repo: SpaceProjectRepository?) {
    // A null selection keeps the previously stored name.
    repo ?: return
    PropertiesComponent.getInstance().setValue(lastRepoKey, repo.name)
}
