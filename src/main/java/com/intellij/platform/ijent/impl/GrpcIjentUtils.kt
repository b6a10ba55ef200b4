/*
 * Handles the client side of each gRPC call to the agent. ijentWrapGrpcErrors guards a call,
 * turning gRPC status failures into IOException, and doStat sends a stat request through it.
 * parseProtoStatResult turns the stat reply into an EelResult, mapping the file type, symlink
 * target, modification time and errno. The toProto extensions give the protobuf forms of paths and
 * symlink policies for requests.
 */
package com.intellij.platform.ijent.impl

import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.fs.EelFileInfo
import com.intellij.platform.eel.fs.EelFileSystemApi
import com.intellij.platform.eel.impl.fs.EelFsResultImpl
import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.ijent.impl.proto.FileType
import com.intellij.platform.ijent.impl.proto.IjentGrpcGrpcKt
import com.intellij.platform.ijent.impl.proto.Path
import com.intellij.platform.ijent.impl.proto.StatRequestKt
import com.intellij.platform.ijent.impl.proto.StatResult
import com.intellij.platform.ijent.impl.proto.SymlinkPolicy
import com.intellij.platform.ijent.impl.proto.lastModifiedTimeOrNull
import com.intellij.platform.ijent.impl.proto.statRequest
import io.grpc.StatusException
import io.grpc.StatusRuntimeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import java.io.IOException
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.concurrent.atomic.AtomicLong

/** Names the transfers on the special channel. */
internal val tokenCounter = AtomicLong()

/**
 * Runs one call to the agent. A call after [scope], the agent's lifetime, has ended is cancelled; a call that fails in
 * gRPC throws [IOException] naming the status.
 */
suspend inline fun <T> ijentWrapGrpcErrors(scope: CoroutineScope, body: suspend () -> T): T {
  // The scope is checked only before the call starts; cancellation while body runs is left to body
  // itself.
  scope.ensureActive()
  try {
    return body()
  }
  catch (e: StatusException) {
    // Both the checked and the unchecked gRPC exceptions become IOException, with the status in
    // the message and the original exception as cause.
    throw IOException("IJent call failed: ${e.status}", e)
  }
  catch (e: StatusRuntimeException) {
    throw IOException("IJent call failed: ${e.status}", e)
  }
}

/**
 * Builds the request from the DSL block [build], so callers set only the fields they need.
 */
suspend fun doStat(
  scope: CoroutineScope,
  stub: IjentGrpcGrpcKt.IjentGrpcCoroutineStub,
  build: StatRequestKt.Dsl.() -> Unit,
): StatResult =
  ijentWrapGrpcErrors(scope) { stub.stat(statRequest(build)) }

/** Reads the agent's answer to a stat of [path]; the remote errno tells which error it is. */
fun parseProtoStatResult(
  path: EelPath,
  result: StatResult,
  symlinkPolicy: EelFileSystemApi.SymlinkPolicy,
): EelResult<EelFileInfo, EelFileSystemApi.StatError> =
  when (result.resultCase) {
    StatResult.ResultCase.FILE_INFO -> {
      val info = result.fileInfo
      val type = when (info.type) {
        FileType.REGULAR -> EelFileInfo.Type.Regular(info.size)
        FileType.DIRECTORY -> EelFileInfo.Type.Directory
        // The result is Unresolved when the policy says not to resolve or the agent sent no
        // target; otherwise the target is parsed with the descriptor of the path that was stat'd.
        FileType.SYMLINK ->
          if (symlinkPolicy == EelFileSystemApi.SymlinkPolicy.DO_NOT_RESOLVE || !info.hasSymlinkPath()) EelFileInfo.Type.Symlink.Unresolved
          else EelFileInfo.Type.Symlink.Resolved(EelPath.parse(info.symlinkPath.path, path.descriptor))
        // Enum values this client does not know arrive as UNRECOGNIZED and, like a missing type,
        // count as Other.
        FileType.OTHER, FileType.UNRECOGNIZED, null -> EelFileInfo.Type.Other
      }
      val lastModifiedTime = info.lastModifiedTimeOrNull?.let {
        // Example: seconds 10 and nanos 500000000 give 10.5 s after the epoch, in UTC; a reply
        // without a time leaves it null.
        ZonedDateTime.ofInstant(Instant.ofEpochSecond(it.seconds, it.nanos.toLong()), ZoneOffset.UTC)
      }
      EelFsResultImpl.Ok(EelFileInfo(type, lastModifiedTime))
    }
    StatResult.ResultCase.ERROR -> {
      val message = result.error.error.message
      // Only these errno values get their own error type; any other code becomes Other, and all of
      // them keep the agent's message.
      EelFsResultImpl.Error(when (result.error.error.errno) {
        ENOENT -> EelFsResultImpl.DoesNotExist(path, message)
        EPERM, EACCES -> EelFsResultImpl.PermissionDenied(path, message)
        ENOTDIR -> EelFsResultImpl.NotDirectory(path, message)
        else -> EelFsResultImpl.Other(path, message)
      })
    }
    // A reply with neither branch set throws IllegalStateException instead of returning an error.
    StatResult.ResultCase.RESULT_NOT_SET, null -> error("Result not set")
  }

/**
 * Compared against the errno the agent sends, so they must match the agent's numbering.
 */
private const val EPERM = 1
private const val ENOENT = 2
private const val EACCES = 13
private const val ENOTDIR = 20

internal fun EelPath.toProto(): Path = Path.newBuilder().setPath(toString()).build()

/**
 * The when lists every policy and has no else, so adding a policy breaks the build here until it
 * is mapped.
 */
internal fun EelFileSystemApi.SymlinkPolicy.toProto(): SymlinkPolicy = when (this) {
  EelFileSystemApi.SymlinkPolicy.DO_NOT_RESOLVE -> SymlinkPolicy.DO_NOT_RESOLVE
  EelFileSystemApi.SymlinkPolicy.JUST_RESOLVE -> SymlinkPolicy.JUST_RESOLVE
  EelFileSystemApi.SymlinkPolicy.RESOLVE_AND_FOLLOW -> SymlinkPolicy.RESOLVE_AND_FOLLOW
}
