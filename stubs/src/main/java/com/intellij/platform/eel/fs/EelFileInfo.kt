// Stand-in for the IDE's environment access API file information (com.intellij.platform.eel.fs.EelFileInfo): only the members this project calls.
package com.intellij.platform.eel.fs

import com.intellij.platform.eel.path.EelPath
import java.time.ZonedDateTime

data class EelFileInfo(val type: Type, val lastModifiedTime: ZonedDateTime?) {
  sealed interface Type {
    data object Directory : Type
    data class Regular(val size: Long) : Type
    sealed interface Symlink : Type {
      data object Unresolved : Symlink
      data class Resolved(val result: EelPath) : Symlink
    }
    data object Other : Type
  }
}
