/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel

interface EelUserPosixInfo : EelUserInfo {
  val uid: Int
  val gid: Int
}
