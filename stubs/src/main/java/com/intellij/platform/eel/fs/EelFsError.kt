// Stand-in for the IDE's environment access API file-system error (com.intellij.platform.eel.fs.EelFsError): only the members this project calls.
package com.intellij.platform.eel.fs

import com.intellij.platform.eel.path.EelPath

interface EelFsError {
  val where: EelPath
  val message: String
}
