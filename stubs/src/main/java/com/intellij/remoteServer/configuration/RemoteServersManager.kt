// Stand-in for the IDE's RemoteServersManager (com.intellij.remoteServer.configuration.RemoteServersManager): the
// remote servers the user configured (here: those the host adds), by type and name.
package com.intellij.remoteServer.configuration

import com.intellij.openapi.application.ApplicationManager
import com.intellij.remoteServer.ServerType
import java.util.concurrent.CopyOnWriteArrayList

class RemoteServersManager {
  private val servers = CopyOnWriteArrayList<RemoteServer<*>>()

  fun <C> getServers(type: ServerType<C>): List<RemoteServer<C>> =
    @Suppress("UNCHECKED_CAST") (servers.filter { it.type == type } as List<RemoteServer<C>>)

  fun <C> findByName(name: String, type: ServerType<C>): RemoteServer<C>? = getServers(type).firstOrNull { it.name == name }

  fun addServer(server: RemoteServer<*>) {
    servers += server
  }

  fun removeServer(server: RemoteServer<*>) {
    servers -= server
  }

  companion object {
    @JvmStatic
    fun getInstance(): RemoteServersManager = ApplicationManager.getApplication().getService(RemoteServersManager::class.java)
  }
}
