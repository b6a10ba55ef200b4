// Stand-in for the launcher SSH plug-in's downloader of an IDE backend archive from a link onto a host.
package com.jetbrains.gateway.ssh

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.gateway.ssh.deploy.ShellArgument
import java.net.URI

open class LinkRemoteHostDownloader(protected val downloadLink: URI) {
  /** Here a subclass does the work; a host without a way to fetch the link has none. */
  open suspend fun downloadArchiveOnRemote(
    progressIndicator: ProgressIndicator,
    hostAccessor: HighLevelHostAccessor,
    remoteArchiveLocation: ShellArgument.RemotePath,
    availableSpace: Long,
  ): Unit = throw UnsupportedOperationException("No way to download $downloadLink on this host")
}
