/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel.path

import com.intellij.platform.eel.EelDescriptor
import java.nio.file.Path

/** A path in an environment, written with "/" separators. */
class EelPath private constructor(private val text: String) {
  fun resolve(relative: String): EelPath =
    if (relative.isEmpty()) this else EelPath(text.trimEnd('/') + "/" + relative.trimStart('/'))

  /** The path as this machine sees it. */
  fun toNioPath(): Path = Path.of(text)

  override fun toString(): String = text

  companion object {
    fun parse(path: String, descriptor: EelDescriptor): EelPath = EelPath(path.replace('\\', '/'))
  }
}
