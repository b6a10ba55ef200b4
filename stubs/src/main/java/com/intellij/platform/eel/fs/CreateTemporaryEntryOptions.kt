/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel.fs

import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.path.EelPath
import java.io.IOException

data class CreateTemporaryEntryOptions(val prefix: String, val suffix: String)

class CreateTemporaryEntryOptionsBuilder {
  private var prefix = "tmp"
  private var suffix = ""

  fun prefix(prefix: String) = apply { this.prefix = prefix }

  fun suffix(suffix: String) = apply { this.suffix = suffix }

  fun build(): CreateTemporaryEntryOptions = CreateTemporaryEntryOptions(prefix, suffix)
}

/** The call-chain form: createTemporaryFile().prefix(…).suffix(…).eelIt(). */
class CreateTemporaryFileCall(private val fs: EelFileSystemApi) {
  private val options = CreateTemporaryEntryOptionsBuilder()

  fun prefix(prefix: String) = apply { options.prefix(prefix) }

  fun suffix(suffix: String) = apply { options.suffix(suffix) }

  suspend fun eelIt(): EelResult<EelPath, IOException> = fs.createTemporaryFile(options.build())
}

fun EelFileSystemApi.createTemporaryFile(): CreateTemporaryFileCall = CreateTemporaryFileCall(this)
