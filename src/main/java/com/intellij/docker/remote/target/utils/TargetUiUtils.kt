/*
 * Adds a labeled row to a UI DSL panel holding a language runtime combo box that is bound to the
 * given property and starts on its first entry when it has any.
 */
package com.intellij.docker.remote.target.utils

import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel

internal fun Panel.addLanguageRow(prop: MutableProperty<LanguageRuntimeType<*>?>) {
  row(DockerBundle.message("DockerTargetConfigurable.language.runtime.label")) {
    val languageCombo = LanguageRuntimeTypeCombo()
    // The bind reads and writes the combo's selected item, so the property's value is moved in and
    // out of the selection.
    cell(languageCombo)
      .bind(
        { languageCombo -> languageCombo.selectedItem },
        { languageCombo, selection -> languageCombo.selectedItem = selection },
        prop
      )
    // Select first item in combo box
    if (languageCombo.model.size > 0) {
      // Runs only when the model has entries, because an empty model has no index 0.
      languageCombo.setSelectedIndex(0)
    }
  }
}
