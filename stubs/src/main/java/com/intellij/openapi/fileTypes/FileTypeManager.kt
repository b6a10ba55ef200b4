// Stand-in for the IDE platform's file type registry: the host registers each file type with its
// file name patterns ("Dockerfile", "*.txt"), as a plug-in's descriptor would.
package com.intellij.openapi.fileTypes

class FileTypeManager private constructor() {
  private val patterns = java.util.concurrent.CopyOnWriteArrayList<Pair<Regex, FileType>>()

  fun registerFileType(type: FileType, vararg namePatterns: String) {
    for (pattern in namePatterns) {
      // Only * is a wildcard here; the IDE also takes ?.
      val regex = pattern.split('*').joinToString(".*") { Regex.escape(it) }
      patterns += Regex(regex, RegexOption.IGNORE_CASE) to type
    }
  }

  fun getFileTypeByFileName(name: String): FileType =
    patterns.firstOrNull { it.first.matches(name) }?.second ?: UnknownFileType

  object UnknownFileType : FileType {
    override val name: String get() = "UNKNOWN"
  }

  companion object {
    private val instance = FileTypeManager()

    @JvmStatic fun getInstance(): FileTypeManager = instance
  }
}
