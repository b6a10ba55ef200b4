/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel.fs

import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.path.EelPath
import java.io.IOException

interface EelFileSystemApi {
  suspend fun createTemporaryFile(options: CreateTemporaryEntryOptions): EelResult<EelPath, IOException>

  suspend fun createTemporaryDirectory(options: CreateTemporaryEntryOptions): EelResult<EelPath, IOException>
}
