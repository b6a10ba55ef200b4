/*
 * Edits container links as rows of name and alias. Each column reads one field of the row's
 * DockerLinkImpl and stores the edited text into it unchanged, with no trimming or parsing.
 */
package com.intellij.docker.settings

import com.intellij.docker.agent.settings.DockerLinkImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.remoteServer.configuration.RemoteServer

/** Links to other containers of the [server], by name and alias. */
class DockerLinksEditor(private val server: RemoteServer<*>?) : TableWithCardEditor<DockerLinkImpl, EditableColumn<DockerLinkImpl>>(arrayOf(
  EditableColumn(DockerBundle.message("DockerLinksEditor.name"), { it.name }, { l, v -> l.name = v }),
  EditableColumn(DockerBundle.message("DockerLinksEditor.alias"), { it.alias }, { l, v -> l.alias = v }),
)) {
  // A new row starts from DockerLinkImpl's no-argument constructor.
  override fun createItem() = DockerLinkImpl()

  // Duplicates a row's item by building a new DockerLinkImpl from it.
  override fun cloneItem(item: DockerLinkImpl) = DockerLinkImpl(item)
}
