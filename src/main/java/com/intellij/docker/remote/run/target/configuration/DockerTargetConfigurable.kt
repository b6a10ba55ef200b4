package com.intellij.docker.remote.run.target.configuration

import com.intellij.docker.DockerCloudType
import com.intellij.openapi.ui.ComboBox
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener
import kotlin.reflect.KMutableProperty0

/** The settings of the Docker run targets. */
class DockerTargetConfigurable private constructor() {
  /** A choice of the Docker servers by name. */
  class DockerServerComboBox : ComboBox<String>(
    RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance()).map { it.name }.toTypedArray()) {
    fun addChangeListener(listener: ChangeListener) {
      // Every item event, deselection and selection alike, becomes one change event, so a new
      // choice can notify the listener twice.
      addItemListener { listener.stateChanged(ChangeEvent(this)) }
    }
  }

  companion object {
    /** A cell choosing the Docker server named by [serverName] (the first server when it names none). */
    fun Row.dockerServerComboBox(serverName: KMutableProperty0<String?>): Cell<DockerServerComboBox> {
      val comboBox = DockerServerComboBox()
      // A null name leaves the current choice, the first server, selected; the property gets the
      // selected item, null when there are no servers.
      return cell(comboBox).bind({ it.selectedItem as String? }, { box, name -> if (name != null) box.selectedItem = name },
                                 com.intellij.ui.dsl.builder.MutableProperty(serverName::get, serverName::set))
    }
  }
}
