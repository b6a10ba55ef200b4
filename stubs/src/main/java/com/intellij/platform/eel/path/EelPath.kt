// Stand-in for the IDE's environment access API path (com.intellij.platform.eel.path.EelPath): only the members this project calls.
package com.intellij.platform.eel.path

import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.isWindows
import java.nio.file.Path

/** An absolute path in the environment of [descriptor], kept as that environment writes it. */
class EelPath private constructor(val descriptor: EelDescriptor, private val raw: String) {
  fun resolve(relative: String): EelPath =
    if (relative.isEmpty()) this else EelPath(descriptor, raw.trimEnd('/', '\\') + (if (descriptor.osFamily.isWindows) "\\" else "/") + relative.trimStart('/'))

  /** The path as this machine sees it. */
  fun toNioPath(): Path = Path.of(raw)

  override fun toString(): String = raw

  override fun equals(other: Any?): Boolean = other is EelPath && other.descriptor == descriptor && other.raw == raw

  override fun hashCode(): Int = raw.hashCode()

  companion object {
    /** Throws [EelPathException] unless [raw] is absolute for the OS family of [descriptor]. */
    fun parse(raw: String, descriptor: EelDescriptor): EelPath {
      val absolute =
        if (descriptor.osFamily.isWindows) Regex("""^([A-Za-z]:[\\/]|\\\\).*""").matches(raw)
        else raw.startsWith("/")
      if (!absolute) throw EelPathException(raw, "Not an absolute path")
      return EelPath(descriptor, raw)
    }
  }
}
