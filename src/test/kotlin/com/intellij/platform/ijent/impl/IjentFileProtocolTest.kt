/*
 * Runs the remote file protocol end to end. A LocalIjentAgent is started once for the class, and
 * one Netty channel to its port is shared by every test. Each test talks to the agent either
 * through the generated stubs or through GrpcIjentFileSystemApiDelegate built over a coroutine
 * stub on that channel. Paths are local temp-dir paths sent as strings, so the agent and the test
 * see the same files, and assertions can check the disk directly with java.nio. The helpers ok()
 * and error() unwrap an EelResult by casting, so the wrong result case fails the test with a
 * ClassCastException.
 */
package com.intellij.platform.ijent.impl

import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelOsFamily
import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.ReadResult
import com.intellij.platform.eel.fs.EelFileInfo
import com.intellij.platform.eel.fs.EelFileSystemApi
import com.intellij.platform.eel.fs.EelOpenedFile
import com.intellij.platform.eel.fs.WalkDirectoryEntryResult
import com.intellij.platform.eel.impl.fs.EelFsResultImpl
import com.intellij.platform.eel.impl.fs.WalkDirectoryEntryPosixImpl
import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.ijent.agent.LocalIjentAgent
import com.intellij.platform.ijent.impl.proto.*
import io.grpc.ManagedChannel
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.ByteBuffer
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions
import java.nio.file.Path as LocalPath

/** The remote file protocol through a real gRPC channel to the stand-in agent on 127.0.0.1. */
class IjentFileProtocolTest {
  companion object {
    private lateinit var agent: LocalIjentAgent
    private lateinit var channel: ManagedChannel

    @JvmStatic @BeforeAll
    fun start() {
      agent = LocalIjentAgent.start()
      // usePlaintext makes the channel skip TLS, so it can only reach a listener that serves plain
      // HTTP/2.
      channel = NettyChannelBuilder.forAddress("127.0.0.1", agent.port).usePlaintext().build()
    }

    @JvmStatic @AfterAll
    fun stop() {
      // shutdownNow cancels any call still in flight before the agent closes, so no call is left
      // waiting on a server that has gone.
      channel.shutdownNow()
      agent.close()
    }
  }

  @TempDir
  lateinit var dir: LocalPath

  /**
   * The Posix family makes EelPath.parse accept the "/"-separated temp paths, and the test also
   * relies on POSIX permissions and symlinks on the host.
   */
  private val descriptor = object : EelDescriptor {
    override val osFamily = EelOsFamily.Posix
  }

  /**
   * Takes Any so that both a LocalPath and a String go through toString before being parsed
   * against the Posix descriptor.
   */
  private fun path(p: Any) = EelPath.parse(p.toString(), descriptor)
  /**
   * Puts the raw string into the wire message with no normalisation, so "$sub/../sub" reaches the
   * agent exactly as written.
   */
  private fun proto(p: Any): Path = Path.newBuilder().setPath(p.toString()).build()
  /**
   * Builds a new delegate for each call, bound to the caller's scope (the test's runBlocking), so
   * its coroutines end with the test.
   */
  private fun fs(scope: CoroutineScope) = GrpcIjentFileSystemApiDelegate(scope, descriptor, IjentGrpcGrpcKt.IjentGrpcCoroutineStub(channel))
  private fun <T> EelResult<T, *>.ok(): T = (this as EelResult.Ok).value
  private fun EelResult<*, *>.error(): Any? = (this as EelResult.Error).error

  @Test
  fun `calls through the coroutine stub and the blocking stub`(): Unit = runBlocking {
    val stub = IjentGrpcGrpcKt.IjentGrpcCoroutineStub(channel)
    val sub = dir.resolve("sub")
    // The first create succeeds; the same request again reports DIR_ALREADY_EXISTS as a result
    // case, not as a gRPC error.
    assertEquals(CreateDirectoryResponse.ResultCase.SUCCESSFUL, stub.createDirectory(createDirectoryRequest { dirPath = proto(sub) }).resultCase)
    assertEquals(CreateDirectoryResponse.ResultCase.DIR_ALREADY_EXISTS, stub.createDirectory(createDirectoryRequest { dirPath = proto(sub) }).resultCase)
    Files.writeString(sub.resolve("f.txt"), "12345")
    val info = stub.stat(statRequest { path = fileAsPath { path = proto(sub.resolve("f.txt")) } }).fileInfo
    // The size 5 comes from the five characters of "12345" written just above.
    assertEquals(FileType.REGULAR to 5L, info.type to info.size)
    assertEquals(listOf("f.txt"), stub.listDirectory(listDirectoryRequest { path = proto(sub) }).nameList)
    // toRealPath also resolves symlinks in the temp path, so the agent must return the fully
    // resolved path, not only fold "..".
    assertEquals(sub.toRealPath().toString(), stub.canonicalize(proto("$sub/../sub")).canonicalPath.path)
    // Reflection reads the schema: every alternative of the result must be in it.
    val missing = stub.canonicalize(proto(dir.resolve("missing")))
    // A message whose only set field is an empty submessage prints as the field name with empty
    // braces, which pins the result to path_does_not_exist with no payload.
    assertEquals("path_does_not_exist {\n}\n", missing.toString())

    val blocking = IjentGrpcGrpc.newBlockingStub(channel)
    assertEquals(listOf("f.txt"), blocking.listDirectory(listDirectoryRequest { path = proto(sub) }).nameList)
    // These calls depend on one another's order: a non-recursive delete of a non-empty directory
    // gives DIR_NOT_EMPTY, a recursive delete removes it, and a third delete finds nothing.
    assertEquals(DeleteResponse.ResultCase.DIR_NOT_EMPTY, blocking.delete(deleteRequest { path = proto(sub) }).resultCase)
    assertEquals(DeleteResponse.ResultCase.SUCCESSFUL, blocking.delete(deleteRequest { path = proto(sub); recursive = true }).resultCase)
    assertEquals(DeleteResponse.ResultCase.DOES_NOT_EXIST, blocking.delete(deleteRequest { path = proto(sub) }).resultCase)
    // Listing the removed directory reports the missing path through a boolean flag rather than a
    // result case.
    assertTrue(blocking.listDirectory(listDirectoryRequest { path = proto(sub) }).errorDoesNotExist)

    // A path that does not exist, read through the file API.
    val fs = fs(this)
    assertTrue(fs.stat(path(sub), EelFileSystemApi.SymlinkPolicy.RESOLVE_AND_FOLLOW).error() is EelFsResultImpl.DoesNotExist)
    assertEquals(EelFileInfo.Type.Directory, fs.stat(path(dir), EelFileSystemApi.SymlinkPolicy.RESOLVE_AND_FOLLOW).ok().type)
  }

  @Test
  fun `a remote opened file`(): Unit = runBlocking {
    val fs = fs(this)
    val file = path(dir.resolve("f.bin"))
    // The call succeeds on a file that does not exist yet, so the default creation mode creates
    // it, unlike ONLY_OPEN_EXISTING below.
    val opened = fs.openForReadingAndWriting(EelFileSystemApi.WriteOptions(file)).ok()
    assertEquals(6, opened.write(ByteBuffer.wrap("abcdef".toByteArray())).ok())
    // A positional write at offset 1 overwrites "bc", giving "aXYdef", and leaves the position at
    // 6, as the next line shows.
    assertEquals(2, opened.write(ByteBuffer.wrap("XY".toByteArray()), 1).ok())
    assertEquals(6L, opened.tell().ok())
    assertEquals(0L, opened.seek(0, EelOpenedFile.SeekWhence.START).ok())
    val head = ByteBuffer.allocate(4)
    // The read fills the 4-byte buffer from position 0 with "aXYd" and still reports NOT_EOF.
    assertEquals(ReadResult.NOT_EOF, opened.read(head).ok())
    assertEquals("aXYd", String(head.array()))
    val tail = ByteBuffer.allocate(10)
    // A positional read at 4 gets only the 2 remaining bytes "ef", so tail.position() is 2; it is
    // still NOT_EOF because bytes were read.
    assertEquals(ReadResult.NOT_EOF, opened.read(tail, 4).ok())
    assertEquals("ef", String(tail.array(), 0, tail.position()))
    // Reading at offset 6, which equals the file size, returns no bytes and reports EOF.
    assertEquals(ReadResult.EOF, opened.read(ByteBuffer.allocate(4), 6).ok())
    // Truncating to 3 leaves "aXY", which the stat size and the final disk read confirm.
    assertEquals(Unit, opened.truncate(3).ok())
    assertEquals(EelFileInfo.Type.Regular(3), opened.stat().ok().type)
    assertTrue(opened.truncate(-1).error() is EelFsResultImpl.NegativeOffset)
    // An invalid seek keeps the agent's reason.
    assertEquals(EelFsResultImpl.InvalidValue(file, "Negative position: -7"), opened.seek(-10, EelOpenedFile.SeekWhence.END).error())
    assertEquals(Unit, opened.close().ok())
    assertEquals("aXY", Files.readString(dir.resolve("f.bin")))
    // Once the file is closed, further calls on the handle fail with Other.
    assertTrue(opened.tell().error() is EelFsResultImpl.Other)

    val missing = EelFileSystemApi.WriteOptions(path(dir.resolve("missing")), creationMode = EelFileSystemApi.FileWriterCreationMode.ONLY_OPEN_EXISTING)
    assertTrue(fs.openForReadingAndWriting(missing).error() is EelFsResultImpl.DoesNotExist)
  }

  @Test
  fun `a directory walk as file API entries`(): Unit = runBlocking {
    val a = Files.writeString(dir.resolve("a.txt"), "alpha")
    // Sets rw-r----- so that the metadata walk below has a known mask to compare.
    Files.setPosixFilePermissions(a, PosixFilePermissions.fromString("rw-r-----"))
    Files.createDirectories(dir.resolve("sub")).resolve("b.txt").let { Files.writeString(it, "beta") }
    // The link target is the absolute path of a.txt; "rel" below stores the relative target
    // "a.txt".
    Files.createSymbolicLink(dir.resolve("link"), a)
    Files.createSymbolicLink(dir.resolve("rel"), LocalPath.of("a.txt"))
    val fs = fs(this)
    // Collects the entries into a map keyed by path relative to dir. Any error entry or non-Posix
    // entry fails the cast, and a duplicate key would keep the last entry.
    suspend fun walk(options: EelFileSystemApi.WalkDirectoryOptions) = fs.walkDirectory(options).toList().associate {
      val entry = (it as WalkDirectoryEntryResult.Ok).value as WalkDirectoryEntryPosixImpl
      entry.path.toString().removePrefix("$dir/") to entry
    }

    val plain = walk(EelFileSystemApi.WalkDirectoryOptions(path(dir)))
    // The default walk descends into sub, and it lists link and rel themselves with no extra
    // entries behind them.
    assertEquals(setOf("a.txt", "sub", "sub/b.txt", "link", "rel"), plain.keys)
    // Without fileContentsHash the Regular entry carries a null hash.
    assertEquals(WalkDirectoryEntryPosixImpl.Regular(null), plain.getValue("a.txt").type)
    assertEquals(WalkDirectoryEntryPosixImpl.Directory, plain.getValue("sub").type)
    assertEquals(WalkDirectoryEntryPosixImpl.SymlinkAbsolute(path(a)), plain.getValue("link").type)
    assertEquals(WalkDirectoryEntryPosixImpl.SymlinkRelative("a.txt"), plain.getValue("rel").type)
    // Without readMetadata, the permissions and the modification time stay null.
    assertEquals(null to null, plain.getValue("a.txt").let { it.permissions to it.lastModifiedTime })

    // maxDepth = 1 stops at the direct children, so sub/b.txt is absent.
    val full = walk(EelFileSystemApi.WalkDirectoryOptions(path(dir), maxDepth = 1, fileContentsHash = true, readMetadata = true))
    assertEquals(setOf("a.txt", "sub", "link", "rel"), full.keys)
    val entry = full.getValue("a.txt")
    assertNotNull((entry.type as WalkDirectoryEntryPosixImpl.Regular).hash)
    // rw-r----- is owner 110, group 100 and others 000, which is 0640.
    assertEquals(0b110_100_000, entry.permissions!!.permissionsMask)
    assertEquals(Files.getPosixFilePermissions(a), entry.permissions!!.permissions)
    assertEquals(Files.getLastModifiedTime(a).toInstant(), entry.lastModifiedTime!!.toInstant())
    // The creation time stays null even with readMetadata set.
    assertNull(entry.creationTime)

    // A missing root yields one error entry in the flow rather than an exception.
    val missing = fs.walkDirectory(EelFileSystemApi.WalkDirectoryOptions(path(dir.resolve("missing")))).toList().single()
    assertTrue((missing as WalkDirectoryEntryResult.Error).error is EelFsResultImpl.DoesNotExist)
  }
}
