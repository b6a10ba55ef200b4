/*
 * Turns local paths into forward-slash Unix form, mapping a Windows drive to a lowercase leading
 * folder.
 */
package com.intellij.docker.remote.run.runtime

import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.OSAgnosticPathUtil

object UnixPathUtil {
  /** `C:\dir\file` becomes `/c/dir/file`; other paths get '/' separators. */
  @JvmStatic
  fun toUnixPath(path: String): String {
    val independent = FileUtil.toSystemIndependentName(path)
    // For example, "D:/work" becomes "/d/work": substring(2) drops the letter and colon.
    return if (OSAgnosticPathUtil.startsWithWindowsDrive(independent)) "/" + independent[0].lowercaseChar() + independent.substring(2)
    else independent
  }
}
