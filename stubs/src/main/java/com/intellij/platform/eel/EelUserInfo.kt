/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel

import com.intellij.platform.eel.path.EelPath

interface EelUserInfo {
  val home: EelPath
}
