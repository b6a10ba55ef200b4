// Stand-in for the launcher SSH plug-in's transfer progress callback: the bytes transferred so far.
package com.jetbrains.gateway.ssh.deploy

fun interface TransferProgressTracker {
  fun onProgress(transferred: Long, total: Long?)
}
