// Stand-in for the hosted service SDK's SSH access to a dev environment (circlet.rd.api.WorkspaceSshConnectionParams):
// the server's host, port, user and host alias, and the commands and configuration entry made of them.
package circlet.rd.api

import kotlinx.serialization.Serializable

@Serializable
data class WorkspaceSshConnectionParams(val host: String, val port: Int, val user: String, val alias: String) {
  fun sshConnectionString(): String = "ssh -p $port $user@$host"

  fun configFileHostEntry(): String = "Host $alias\n  HostName $host\n  Port $port\n  User $user"

  fun sshShortConnectionString(): String = "ssh $alias"

  fun sshForwardPortString(): String = "ssh -L 8080:localhost:8080 $alias"
}
