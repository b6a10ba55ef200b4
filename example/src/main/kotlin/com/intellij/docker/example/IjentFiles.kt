/*
 * Runs a command-line demonstration of the remote file API. It starts a local agent, opens a
 * plaintext gRPC channel to its loopback port, and drives a gRPC-backed file-system delegate
 * through a fixed sequence: stat, list and walk of the folder, then open, write, seek, read, stat
 * and close of one file, and finally a stat of a missing path. All calls run one after another in
 * a single runBlocking coroutine, and each result is printed through show(). The channel is shut
 * down in finally, inside the agent's use block, so it closes before the agent does.
 */
package com.intellij.docker.example

import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.fs.EelFileSystemApi
import com.intellij.platform.eel.fs.EelOpenedFile
import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.ijent.agent.LocalIjentAgent
import com.intellij.platform.ijent.impl.GrpcIjentFileSystemApiDelegate
import com.intellij.platform.ijent.impl.proto.IjentGrpcGrpcKt
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import java.nio.ByteBuffer
import java.nio.file.Path
import kotlin.system.exitProcess

/**
 * `files <folder>`: the host's side of the remote file protocol. Starts the stand-in agent, opens a channel to it, and
 * through the file-system delegate stats, lists, walks, writes and reads files of the folder.
 */
fun runFiles(args: List<String>) {
  // A missing argument exits with status 2. A given path is made absolute and normalized so that
  // every string passed to EelPath.parse below is absolute.
  val folder = args.firstOrNull()?.let { Path.of(it).toAbsolutePath().normalize().toString() }
               ?: run { System.err.println("usage: files <folder>"); exitProcess(2) }
  // The same Posix descriptor is used for path parsing and for the delegate.
  val descriptor = object : EelDescriptor {
    override val osFamily = EelOsFamily.Posix
  }
  fun path(raw: String) = EelPath.parse(raw, descriptor)
  LocalIjentAgent.start().use { agent ->
    val channel = NettyChannelBuilder.forAddress("127.0.0.1", agent.port).usePlaintext().build()
    try {
      runBlocking {
        coroutineScope {
          val fs = GrpcIjentFileSystemApiDelegate(this, descriptor, IjentGrpcGrpcKt.IjentGrpcCoroutineStub(channel))
          println("agent on 127.0.0.1:${agent.port}")
          println("stat $folder: ${fs.stat(path(folder), EelFileSystemApi.SymlinkPolicy.RESOLVE_AND_FOLLOW).show()}")
          println("list $folder: ${fs.listDirectory(path(folder)).show()}")
          println("walk $folder (depth 2, with hashes and metadata):")
          fs.walkDirectory(EelFileSystemApi.WalkDirectoryOptions(path(folder), maxDepth = 2, fileContentsHash = true, readMetadata = true))
            .collect { println("  $it") }

          val file = path("$folder/ijent-example.txt")
          // truncateExisting drops any older, longer content. On an error the early return leaves
          // the coroutineScope and skips all the remaining steps, including the missing-path stat.
          val opened = when (val open = fs.openForReadingAndWriting(EelFileSystemApi.WriteOptions(file, truncateExisting = true))) {
            is EelResult.Ok -> open.value
            is EelResult.Error -> return@coroutineScope println("open $file: ${open.show()}")
          }
          println("write $file: ${opened.write(ByteBuffer.wrap("Hello through the agent\n".toByteArray())).show()} bytes")
          // The write moved the position to the end, so without this seek the read would start
          // past the text.
          println("seek to start: ${opened.seek(0, EelOpenedFile.SeekWhence.START).show()}")
          val buf = ByteBuffer.allocate(64)
          // The text is 24 bytes, which fits in 64. The read advances buf.position, so only bytes
          // 0 until position are decoded, and trim drops the newline.
          println("read: ${opened.read(buf).show()}, ${String(buf.array(), 0, buf.position()).trim()}")
          println("stat of the opened file: ${opened.stat().show()}")
          println("close: ${opened.close().show()}")
          println("stat ${path("$folder/missing")}: ${fs.stat(path("$folder/missing"), EelFileSystemApi.SymlinkPolicy.RESOLVE_AND_FOLLOW).show()}")
        }
      }
    }
    finally {
      // Runs even when a call throws, so the channel never outlives the block.
      channel.shutdownNow()
    }
  }
}

/**
 * Renders both branches as text, so a failed call is printed instead of thrown.
 */
private fun EelResult<*, *>.show(): String = when (this) {
  is EelResult.Ok -> "$value"
  is EelResult.Error -> "error $error"
}
