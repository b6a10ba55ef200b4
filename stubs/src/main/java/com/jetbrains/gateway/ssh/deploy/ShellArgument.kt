// Stand-in for the launcher SSH plug-in's shell arguments: a remote path (its parts joined with `/`) or
// plain text.
package com.jetbrains.gateway.ssh.deploy

sealed class ShellArgument {
  class RemotePath(val parts: List<String>) : ShellArgument() {
    constructor(vararg parts: String) : this(parts.toList())

    operator fun div(part: String): RemotePath = RemotePath(parts + part)

    override fun toString(): String = parts.joinToString("/")
  }

  data class PlainText(val text: String) : ShellArgument()
}
