/*
 * Edits port bindings as table rows, each column parsing its text into one field. The host port "
 * 8080 " becomes 8080, and "abc" clears it to null. A container port that fails to parse leaves
 * the previous value in place. An empty host IP is stored as null, and the protocol is trimmed.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.i18n.DockerBundle

/** The container's port bindings; a host port that is not a number is left empty. */
class DockerPortBindingsEditor : TableWithCardEditor<DockerPortBindingImpl, EditableColumn<DockerPortBindingImpl>>(arrayOf(
  EditableColumn(DockerBundle.message("DockerPortBindingsEditor.host.ip"), { it.hostIp }, { b, v -> b.hostIp = v.ifEmpty { null } }),
  EditableColumn(DockerBundle.message("DockerPortBindingsEditor.host.port"), { it.hostPort }, { b, v -> b.hostPort = v.trim().toIntOrNull() }),
  EditableColumn(DockerBundle.message("DockerPortBindingsEditor.container.port"), { it.containerPort },
                 { b, v -> v.trim().toIntOrNull()?.let { b.containerPort = it } }),
  EditableColumn(DockerBundle.message("DockerPortBindingsEditor.protocol"), { it.protocol }, { b, v -> b.protocol = v.trim() }),
)) {
  // A new row starts from DockerPortBindingImpl's no-argument constructor.
  override fun createItem() = DockerPortBindingImpl()

  // Duplicates a row's item by building a new DockerPortBindingImpl from it.
  override fun cloneItem(item: DockerPortBindingImpl) = DockerPortBindingImpl(item)
}
