// Stand-in for the IDE's SSH connection API (com.intellij.ssh.ConnectionBuilder): each command runs in a process of
// Debian's ssh client (`ssh` on the PATH) with the key file, in batch mode (no password or passphrase prompt).
// The host key is not checked: the stand-in has no known-hosts store or prompt of its own.
package com.intellij.ssh

class ConnectionBuilder(private val host: String, private val port: Int, private val username: String, private val keyPath: String?) {
  fun execBuilder(command: String): ExecBuilder = ExecBuilder(command)

  inner class ExecBuilder(private val command: String) {
    /** Starts the command on the host; the process's streams are the remote command's. */
    fun execute(): Process {
      val ssh = mutableListOf("ssh", "-p", port.toString(), "-o", "BatchMode=yes", "-o", "StrictHostKeyChecking=no",
                              "-o", "UserKnownHostsFile=/dev/null", "-o", "LogLevel=ERROR", "-o", "ConnectTimeout=10")
      keyPath?.let { ssh += listOf("-i", it, "-o", "IdentitiesOnly=yes") }
      ssh += listOf("$username@$host", command)
      return ProcessBuilder(ssh).start()
    }
  }
}
