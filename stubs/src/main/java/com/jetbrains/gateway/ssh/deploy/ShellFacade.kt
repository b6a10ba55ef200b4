// Stand-in for the launcher SSH plug-in's shell facade: the compression of an archive a host hands back.
package com.jetbrains.gateway.ssh.deploy

class ShellFacade {
  enum class CompressionType { Tar, TarGz }
}
