// Stand-in for the launcher SSH plug-in's kind of a remote path: a file or a folder.
package com.jetbrains.gateway.ssh

enum class FileSystemItem { FILE, DIRECTORY }
