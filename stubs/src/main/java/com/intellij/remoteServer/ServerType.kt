// Stand-in for the IDE's ServerType (com.intellij.remoteServer.ServerType): a kind of remote server, with the
// configuration class its servers hold.
package com.intellij.remoteServer

abstract class ServerType<C>(val id: String) {
  abstract val presentableName: String

  abstract fun createDefaultConfiguration(): C
}
