/*
 * Edits environment variables as rows of name and value. Each column reads one field of a row's
 * item and writes the edited text back to it.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.i18n.DockerBundle

/** The container's environment variables. */
class DockerEnvVarsEditor : TableWithCardEditor<DockerEnvVarImpl, EditableColumn<DockerEnvVarImpl>>(arrayOf(
  EditableColumn(DockerBundle.message("DockerEnvVarsEditor.name"), { it.name }, { e, v -> e.name = v }),
  EditableColumn(DockerBundle.message("DockerEnvVarsEditor.value"), { it.value }, { e, v -> e.value = v }),
)) {
  // A new row starts with an empty name and value.
  override fun createItem() = DockerEnvVarImpl("", "")

  // Duplicates a row's item by building a new DockerEnvVarImpl from it.
  override fun cloneItem(item: DockerEnvVarImpl) = DockerEnvVarImpl(item)
}
