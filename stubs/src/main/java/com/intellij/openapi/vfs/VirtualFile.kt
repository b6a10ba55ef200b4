// Stands in for the IDE's virtual file: here a file of the local file system, named by its path.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

class VirtualFile(private val file: Path) {
  val path: String get() = file.toString()
  val name: String get() = file.fileName.toString()
  val url: String get() = "file://$path"

  fun toNioPath(): Path = file

  fun contentsToString(): String = Files.readString(file)

  override fun equals(other: Any?): Boolean = other is VirtualFile && other.file == file
  override fun hashCode(): Int = file.hashCode()
  override fun toString(): String = url
}
