// Stand-in for the IDE's RemoteServerImpl (com.intellij.remoteServer.impl.configuration): a remote server as the
// user configures it.
package com.intellij.remoteServer.impl.configuration

import com.intellij.remoteServer.ServerType
import com.intellij.remoteServer.configuration.RemoteServer

class RemoteServerImpl<C>(override val name: String, override val type: ServerType<C>, override val configuration: C) : RemoteServer<C>
