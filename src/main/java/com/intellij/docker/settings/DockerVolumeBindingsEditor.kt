/*
 * Edits volume bindings as rows of host path, container path and read-only flag. Paths are stored
 * exactly as typed. The flag uses Kotlin's case-insensitive toBoolean after trimming, so " TRUE "
 * sets read-only, while "yes" or an empty cell clears it.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.remoteServer.configuration.RemoteServer

/** Host paths (of the [server]'s machine) bound into the container; "true" in the last column binds read-only. */
class DockerVolumeBindingsEditor(private val server: RemoteServer<*>?) :
  TableWithCardEditor<DockerVolumeBindingImpl, EditableColumn<DockerVolumeBindingImpl>>(arrayOf(
    EditableColumn(DockerBundle.message("DockerVolumeBindingsEditor.host.path"), { it.hostPath }, { b, v -> b.hostPath = v }),
    EditableColumn(DockerBundle.message("DockerVolumeBindingsEditor.container.path"), { it.containerPath }, { b, v -> b.containerPath = v }),
    EditableColumn(DockerBundle.message("DockerVolumeBindingsEditor.read.only"), { it.isReadOnly }, { b, v -> b.isReadOnly = v.trim().toBoolean() }),
  )) {
  // A new row starts from DockerVolumeBindingImpl's no-argument constructor.
  override fun createItem() = DockerVolumeBindingImpl()

  // Duplicates a row's item by building a new DockerVolumeBindingImpl from it.
  override fun cloneItem(item: DockerVolumeBindingImpl) = DockerVolumeBindingImpl(item)
}
