package com.intellij.docker.agent.util

import java.nio.file.attribute.PosixFilePermission

/**
 * POSIX permissions to and from the permission bits of a Unix file mode (owner, group, others: rwx each).
 */
object PosixFilePermissionsUtil {
  // PosixFilePermission lists OWNER_READ first: its bit is the highest of the nine.
  private val bits = PosixFilePermission.entries.associateWith { 1 shl (8 - it.ordinal) }

  /**
   * For example rw-r--r-- (OWNER_READ, OWNER_WRITE, GROUP_READ, OTHERS_READ) gives 256+128+32+4 =
   * 420, octal 644.
   */
  fun toUnixMode(permissions: Set<PosixFilePermission>): Int = permissions.sumOf { bits.getValue(it) }

  /**
   * Only the low nine bits are read; file-type, setuid, setgid and sticky bits are ignored, so
   * octal 100755 gives rwxr-xr-x.
   */
  fun fromUnixMode(mode: Int): Set<PosixFilePermission> = bits.filterValues { mode and it != 0 }.keys
}
