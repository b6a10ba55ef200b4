package com.intellij.docker.remote.target.utils

import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.openapi.ui.ComboBox
import javax.swing.DefaultComboBoxModel

/** A choice of the registered language runtime types. */
class LanguageRuntimeTypeCombo : ComboBox<LanguageRuntimeType<*>>(DefaultComboBoxModel(LanguageRuntimeType.EXTENSION_NAME.toTypedArray()))
