// Stand-in for the IDE's RemoteServer (com.intellij.remoteServer.configuration.RemoteServer): a named server of a
// server type, holding its configuration.
package com.intellij.remoteServer.configuration

import com.intellij.remoteServer.ServerType

interface RemoteServer<C> {
  val name: String

  val type: ServerType<C>

  val configuration: C
}
