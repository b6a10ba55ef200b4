// Stand-in for the IDE's RemoteProcess (com.intellij.remote.RemoteProcess): a process on another machine, with
// its ports reached through local tunnels.
package com.intellij.remote

import com.google.common.net.HostAndPort

abstract class RemoteProcess : Process() {
  abstract fun killProcessTree(): Boolean

  abstract fun isDisconnected(): Boolean

  abstract fun getLocalTunnel(remotePort: Int): HostAndPort?
}
