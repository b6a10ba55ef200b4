// Stand-in for the launcher SSH plug-in's IdeWithStatus (com.jetbrains.gateway.ssh.IdeWithStatus): an IDE build that
// can be the backend on a host, and whether it is on the host or is to be downloaded there.
package com.jetbrains.gateway.ssh

data class IdeWithStatus(
  val product: IntelliJPlatformProduct,
  val presentableVersion: String,
  val buildNumber: String,
  val status: Status,
) {
  enum class Status(val str: String) {
    DOWNLOAD("to download"),
  }
}
