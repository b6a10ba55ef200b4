// Stand-in for the launcher SSH plug-in's file transfers to and from a remote host
// (com.jetbrains.gateway.ssh.deploy.HostFileAccessor).
package com.jetbrains.gateway.ssh.deploy

import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Path

interface HostFileAccessor {
  suspend fun uploadFile(sourceFile: Path, remoteTarget: String, progressCallback: TransferProgressTracker?)

  suspend fun downloadFile(remotePath: String, localTarget: Path, progressCallback: TransferProgressTracker?)

  suspend fun downloadFileToLocalStream(remotePath: String, targetStream: OutputStream, progressCallback: TransferProgressTracker?)

  suspend fun uploadFileFromLocalStream(remoteTarget: String, sourceStream: InputStream, progressCallback: TransferProgressTracker?)
}
