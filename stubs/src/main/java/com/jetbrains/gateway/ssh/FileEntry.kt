// Stand-in for the launcher SSH plug-in's entry of a remote folder listing: its path and kind.
package com.jetbrains.gateway.ssh

data class FileEntry(val path: String, val kind: FileSystemItem)
