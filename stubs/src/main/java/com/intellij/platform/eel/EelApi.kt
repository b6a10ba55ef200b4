/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel

import com.intellij.platform.eel.fs.EelFileSystemApi

interface EelApi {
  val descriptor: EelDescriptor
  val fs: EelFileSystemApi
  val userInfo: EelUserInfo
  val platform: EelPlatform
}
