/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel.provider

import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.eel.EelPlatform
import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.EelUserInfo
import com.intellij.platform.eel.EelUserPosixInfo
import com.intellij.platform.eel.fs.CreateTemporaryEntryOptions
import com.intellij.platform.eel.fs.EelFileSystemApi
import com.intellij.platform.eel.impl.fs.EelFsResultImpl
import com.intellij.platform.eel.path.EelPath
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/** This machine. */
object LocalEelDescriptor : EelDescriptor {
  override val osFamily: EelOsFamily
    get() = if (System.getProperty("os.name").startsWith("Windows")) EelOsFamily.Windows else EelOsFamily.Posix
}

/** The environment of this machine, on the JDK's file and system APIs. */
object LocalEelApi : EelApi {
  override val descriptor: EelDescriptor get() = LocalEelDescriptor

  override val platform: EelPlatform
    get() = System.getProperty("os.name").let {
      when {
        it.startsWith("Windows") -> EelPlatform.Windows
        it.startsWith("Mac") -> EelPlatform.Darwin
        it.startsWith("FreeBSD") -> EelPlatform.FreeBSD
        else -> EelPlatform.Linux
      }
    }

  override val userInfo: EelUserInfo
    get() {
      val home = EelPath.parse(System.getProperty("user.home"), LocalEelDescriptor)
      if (platform == EelPlatform.Windows) return object : EelUserInfo { override val home = home }
      val uid = Files.getAttribute(Path.of("/proc/self"), "unix:uid") as Int
      val gid = Files.getAttribute(Path.of("/proc/self"), "unix:gid") as Int
      return object : EelUserPosixInfo {
        override val home = home
        override val uid = uid
        override val gid = gid
      }
    }

  override val fs: EelFileSystemApi = object : EelFileSystemApi {
    override suspend fun createTemporaryFile(options: CreateTemporaryEntryOptions): EelResult<EelPath, IOException> =
      create { Files.createTempFile(options.prefix, options.suffix) }

    override suspend fun createTemporaryDirectory(options: CreateTemporaryEntryOptions): EelResult<EelPath, IOException> =
      create { Files.createTempDirectory(options.prefix) }

    private fun create(block: () -> Path): EelResult<EelPath, IOException> =
      try {
        EelFsResultImpl.Ok(EelPath.parse(block().toString(), LocalEelDescriptor))
      }
      catch (e: IOException) {
        EelFsResultImpl.Error(e)
      }
  }
}

/** Every path of this program is on this machine. */
fun Path.getEelDescriptor(): EelDescriptor = LocalEelDescriptor

/**
 * Every descriptor gives this machine's API in this stub, even one that names a container or a
 * remote host; in the IDE, a descriptor leads to the API of its own environment.
 */
suspend fun EelDescriptor.toEelApi(): EelApi = LocalEelApi
