package com.intellij.docker.agent.util

/**
 * Who owns the entries of a tar archive built from local files.
 */
sealed class TarArchiveEntriesOwnershipStrategy {
  /** The uid and gid of the local file. */
  object KeepLocal : TarArchiveEntriesOwnershipStrategy()

  /** The given numeric uid and gid. */
  class Explicit(uidNum: Long, gidNum: Long) : TarArchiveEntriesOwnershipStrategy() {
    /**
     * The numbers are written to the entry as given; no user or group names are set.
     */
    val uid: Long = uidNum
    val gid: Long = gidNum
  }
}
