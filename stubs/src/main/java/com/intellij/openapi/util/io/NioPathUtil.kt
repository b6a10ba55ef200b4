// Stand-in for the IDE platform's path utilities.
package com.intellij.openapi.util.io

import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString

object NioPathUtil {
  /** The path with "." and ".." resolved, in forward slashes. */
  @JvmStatic fun toCanonicalPath(path: Path): String = path.normalize().invariantSeparatorsPathString
}
