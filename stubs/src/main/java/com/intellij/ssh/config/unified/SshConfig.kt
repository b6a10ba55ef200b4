// Stand-in for the IDE's saved SSH configuration (com.intellij.ssh.config.unified.SshConfig): a host, a port, a
// user and the private key file that Debian's ssh client is given (see com.intellij.ssh.ConnectionBuilder).
package com.intellij.ssh.config.unified

import java.util.UUID

data class SshConfig(
  val host: String,
  val port: Int = 22,
  val username: String,
  val keyPath: String? = null,
  val id: String = UUID.randomUUID().toString(),
) {
  val presentableShortName: String get() = "$username@$host:$port"

  override fun toString(): String = presentableShortName
}
