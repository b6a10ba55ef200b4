/*
 * Carries file-system calls on EelPath values to a remote IJent agent's gRPC coroutine stub and
 * turns the protobuf replies into EelResult values or walk entries. All calls use the one stub
 * given at construction. stat and opened files hand their work on to doStat, parseProtoStatResult
 * and GrpcIjentOpenedFile, while listDirectory and walkDirectory map the replies themselves.
 * During a walk, the descriptor parses every remote path that comes back, and its OS family
 * decides whether Windows or POSIX entries are built. A malformed walk message, such as an unset
 * result case or permissions of the other OS family, throws IllegalStateException instead of
 * becoming an error result.
 */
package com.intellij.platform.ijent.impl

import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.fs.EelFileInfo
import com.intellij.platform.eel.fs.EelFileSystemApi
import com.intellij.platform.eel.fs.EelOpenedFile
import com.intellij.platform.eel.fs.WalkDirectoryEntryResult
import com.intellij.platform.eel.impl.fs.EelFsResultImpl
import com.intellij.platform.eel.impl.fs.WalkDirectoryEntryPosixImpl
import com.intellij.platform.eel.impl.fs.WalkDirectoryEntryResultImpl
import com.intellij.platform.eel.impl.fs.WalkDirectoryEntryWindowsImpl
import com.intellij.platform.eel.isWindows
import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.eel.path.EelPathException
import com.intellij.platform.ijent.impl.proto.FileType
import com.intellij.platform.ijent.impl.proto.IjentGrpcGrpcKt
import com.intellij.platform.ijent.impl.proto.ListDirectoryResponse
import com.intellij.platform.ijent.impl.proto.Path
import com.intellij.platform.ijent.impl.proto.WalkDirectoryEntry
import com.intellij.platform.ijent.impl.proto.WalkDirectoryMessage
import com.intellij.platform.ijent.impl.proto.WalkDirectoryTraversalOrder
import com.intellij.platform.ijent.impl.proto.creationTimeOrNull
import com.intellij.platform.ijent.impl.proto.fileAsPath
import com.intellij.platform.ijent.impl.proto.lastAccessTimeOrNull
import com.intellij.platform.ijent.impl.proto.lastModifiedTimeOrNull
import com.intellij.platform.ijent.impl.proto.listDirectoryRequest
import com.intellij.platform.ijent.impl.proto.permissionsPosixOrNull
import com.intellij.platform.ijent.impl.proto.permissionsWindowsOrNull
import com.intellij.platform.ijent.impl.proto.symlinkPathOrNull
import com.intellij.platform.ijent.impl.proto.walkDirectoryOptions
import com.intellij.platform.ijent.impl.proto.walkDirectoryRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import java.nio.file.attribute.PosixFilePermission
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * The file-system API of a remote IJent agent over its coroutine stub. Paths are the remote side's, read by [descriptor].
 */
class GrpcIjentFileSystemApiDelegate(
  private val coroutineScope: CoroutineScope,
  val descriptor: EelDescriptor,
  private val ijentStub: IjentGrpcGrpcKt.IjentGrpcCoroutineStub,
  private val specialRequestProcessor: IjentSpecialRequestProcessor? = null,
) {
  /** Throws [com.intellij.platform.eel.path.EelPathException] for a path that is not absolute on the remote side. */
  fun asIjentRemotePath(path: Path): EelPath = EelPath.parse(path.path, descriptor)

  /**
   * Sends the path and symlink policy in one stat request through doStat, then hands the reply to
   * parseProtoStatResult with that same path and policy, so the result is built against what was
   * asked.
   */
  suspend fun stat(path: EelPath, symlinkPolicy: EelFileSystemApi.SymlinkPolicy): EelResult<EelFileInfo, EelFileSystemApi.StatError> =
    parseProtoStatResult(path, doStat(coroutineScope, ijentStub) {
      this.path = fileAsPath {
        this.path = path.toProto()
        this.symlinkPolicy = symlinkPolicy.toProto()
      }
    }, symlinkPolicy)

  /**
   * Returns bare entry names, not full paths, in the order the reply lists them; an error case in
   * the reply becomes an error result, not an exception.
   */
  suspend fun listDirectory(path: EelPath): EelResult<List<String>, EelFileSystemApi.ListDirectoryError> {
    val response = ijentWrapGrpcErrors(coroutineScope) {
      ijentStub.listDirectory(listDirectoryRequest { this.path = path.toProto() })
    }
    // A null case counts as success, the same as an unset case. Each error keeps the requested
    // path and the agent's text, e.g. ERROR_NOT_DIRECTORY gives NotDirectory(path, errorMessage).
    return when (response.errorTypeCase) {
      ListDirectoryResponse.ErrorTypeCase.ERRORTYPE_NOT_SET, null -> EelFsResultImpl.Ok(response.nameList)
      ListDirectoryResponse.ErrorTypeCase.ERROR_DOES_NOT_EXIST -> EelFsResultImpl.Error(EelFsResultImpl.DoesNotExist(path, response.errorMessage))
      ListDirectoryResponse.ErrorTypeCase.ERROR_PERMISSION_DENIED -> EelFsResultImpl.Error(EelFsResultImpl.PermissionDenied(path, response.errorMessage))
      ListDirectoryResponse.ErrorTypeCase.ERROR_NOT_DIRECTORY -> EelFsResultImpl.Error(EelFsResultImpl.NotDirectory(path, response.errorMessage))
    }
  }

  /**
   * Opening, and the handle it yields, are left to GrpcIjentOpenedFile, which gets this delegate's
   * scope, stub and optional special-request processor.
   */
  suspend fun openForReadingAndWriting(options: EelFileSystemApi.WriteOptions): EelResult<EelOpenedFile.ReaderWriter, EelFileSystemApi.FileWriterError> =
    GrpcIjentOpenedFile.open(coroutineScope, ijentStub, specialRequestProcessor, options)

  /** Streams the remote walk below [options]'s path, one result an entry. */
  fun walkDirectory(options: EelFileSystemApi.WalkDirectoryOptions): Flow<WalkDirectoryEntryResult> =
    ijentStub.walkDirectory(walkDirectoryRequest {
      path = options.path.toProto()
      this.options = walkDirectoryOptions {
        // The request always asks for a depth-first walk that yields every file type; only
        // metadata reading, content hashes and the depth limit come from the caller's options.
        traversalOrder = WalkDirectoryTraversalOrder.DFS
        readMetadata = options.readMetadata
        yieldRegularFiles = true
        yieldSymlinks = true
        yieldDirectories = true
        yieldOtherFileTypes = true
        fileContentsHash = options.fileContentsHash
        maxDepth = options.maxDepth.toLong()
      }
    }).mapNotNull { value ->
      val path = asIjentRemotePath(value.path)
      // Each message maps to exactly one value: an entry, an error item, or an exception for an
      // unset case, so mapNotNull never drops a message here.
      val result = when (value.resultCase) {
        WalkDirectoryMessage.ResultCase.ITEM -> {
          val protoEntry = value.item
          // Windows entries get file attributes and no owner data, while POSIX entries get uid,
          // gid and mode bits; each branch rejects the other family's permissions.
          val entry = if (descriptor.osFamily.isWindows) {
            val type = when (protoEntry.fileType) {
              // UNRECOGNIZED is an enum number this proto has no constant for; it and null both
              // end the flow with IllegalStateException.
              FileType.UNRECOGNIZED, null -> error("Received unrecognized file type")
              // The hash is taken only when it was requested; otherwise the entry carries null,
              // and the proto field's default value is ignored.
              FileType.REGULAR -> WalkDirectoryEntryWindowsImpl.Regular(if (options.fileContentsHash) protoEntry.hash else null)
              FileType.DIRECTORY -> WalkDirectoryEntryWindowsImpl.Directory
              FileType.SYMLINK -> {
                // Presence is checked first, since reading symlinkPath on an absent field would
                // give an empty default Path rather than fail.
                protoEntry.symlinkPathOrNull ?: error("Received a symlink, but no symlink path")
                try {
                  // An absolute target becomes a parsed EelPath; a target that EelPath.parse
                  // rejects, e.g. "..\lib", is kept word for word as a relative target.
                  WalkDirectoryEntryWindowsImpl.SymlinkAbsolute(asIjentRemotePath(protoEntry.symlinkPath))
                }
                catch (e: EelPathException) {
                  WalkDirectoryEntryWindowsImpl.SymlinkRelative(protoEntry.symlinkPath.path)
                }
              }
              FileType.OTHER -> WalkDirectoryEntryWindowsImpl.Other
            }
            val attributes: WalkDirectoryEntryWindowsImpl.Attributes? = when (protoEntry.permissionsCase) {
              WalkDirectoryEntry.PermissionsCase.PERMISSIONS_WINDOWS -> {
                // With this case set, the Windows message must be present; its attribute word is
                // then tested bit by bit, e.g. 0x21 gives read-only and archive, with hidden and
                // system false.
                protoEntry.permissionsWindowsOrNull ?: error("Expecting Windows permissions, but got no Windows permissions")
                // Windows FILE_ATTRIBUTE_* bits
                WalkDirectoryEntryWindowsImpl.Attributes(
                  isReadOnly = (
                    protoEntry.permissionsWindows.fileAttributes and 1) != 0,
                  isHidden = (
                    protoEntry.permissionsWindows.fileAttributes and 2) != 0,
                  isArchive = (
                    protoEntry.permissionsWindows.fileAttributes and 0x20) != 0,
                  isSystem = (
                    protoEntry.permissionsWindows.fileAttributes and 4) != 0,
                )
              }
              // Permissions of the other OS family count as a malformed message and fail the flow.
              WalkDirectoryEntry.PermissionsCase.PERMISSIONS_POSIX -> error("Received POSIX permissions from a Window system")
              WalkDirectoryEntry.PermissionsCase.PERMISSIONS_NOT_SET -> null
            }
            // Windows permissions carry no data here: the marker object is present exactly when
            // readMetadata was asked for.
            val permissions = if (options.readMetadata) WalkDirectoryEntryWindowsImpl.Permissions else null
            // Each time is optional; its seconds and nanos combine into one Instant, e.g. seconds
            // 10 with nanos 500000000 gives 10.5 s after the epoch.
            val lastModifiedTime: Instant? = protoEntry.lastModifiedTimeOrNull?.let {
              Instant.ofEpochSecond(it.seconds, it.nanos.toLong())
            }
            val lastAccessTime: Instant? = protoEntry.lastAccessTimeOrNull?.let {
              Instant.ofEpochSecond(it.seconds, it.nanos.toLong())
            }
            val creationTime: Instant? = protoEntry.creationTimeOrNull?.let {
              Instant.ofEpochSecond(it.seconds, it.nanos.toLong())
            }
            // All three times are put in UTC, so the zone says nothing about the remote machine's
            // local time.
            WalkDirectoryEntryResultImpl.Ok(WalkDirectoryEntryWindowsImpl(
              path,
              type,
              attributes,
              permissions,
              creationTime = creationTime?.let { ZonedDateTime.ofInstant(it, ZoneId.of("UTC")) },
              lastModifiedTime = lastModifiedTime?.let { ZonedDateTime.ofInstant(it, ZoneId.of("UTC")) },
              lastAccessTime = lastAccessTime?.let { ZonedDateTime.ofInstant(it, ZoneId.of("UTC")) }))
          }
          else {
            val type = when (protoEntry.fileType) {
              FileType.UNRECOGNIZED, null -> error("Received unrecognized file type")
              FileType.REGULAR -> WalkDirectoryEntryPosixImpl.Regular(if (options.fileContentsHash) protoEntry.hash else null)
              FileType.DIRECTORY -> WalkDirectoryEntryPosixImpl.Directory
              FileType.SYMLINK -> {
                protoEntry.symlinkPathOrNull ?: error("Received a symlink, but no symlink path")
                try {
                  // Same split as on Windows: "/usr/lib" becomes an EelPath and "../lib" stays
                  // text.
                  WalkDirectoryEntryPosixImpl.SymlinkAbsolute(asIjentRemotePath(protoEntry.symlinkPath))
                }
                catch (e: EelPathException) {
                  WalkDirectoryEntryPosixImpl.SymlinkRelative(protoEntry.symlinkPath.path)
                }
              }
              FileType.OTHER -> WalkDirectoryEntryPosixImpl.Other
            }
            val permissions = when (protoEntry.permissionsCase) {
              WalkDirectoryEntry.PermissionsCase.PERMISSIONS_WINDOWS -> error("Received Windows permissions from a POSIX system")
              WalkDirectoryEntry.PermissionsCase.PERMISSIONS_POSIX -> {
                // With readMetadata on, a missing permissions message fails the flow; with it off,
                // a present one fails it.
                options.readMetadata.let {
                  if (it) protoEntry.permissionsPosixOrNull ?: error("Expecting POSIX permissions, but got no POSIX permissions")
                  else protoEntry.permissionsPosixOrNull?.let { error("Expecting null POSIX permissions, but got POSIX permissions") }
                }
                // The owner and group are the numeric uid and gid, and the raw mask is kept
                // alongside the decoded set.
                WalkDirectoryEntryPosixImpl.Permissions(
                  owner = protoEntry.permissionsPosix.uid,
                  group = protoEntry.permissionsPosix.gid,
                  permissionsMask = protoEntry.permissionsPosix.mask,
                  permissions = buildSet {
                    // Decodes the nine standard mode bits, with others in the low three, group
                    // next and owner highest; e.g. mask 0x1ED (octal 755) gives every owner right
                    // plus read and execute for group and others. Higher bits such as setuid stay
                    // only in the raw mask.
                    val mask = protoEntry.permissionsPosix.mask
                    if (mask and 1 != 0) add(PosixFilePermission.OTHERS_EXECUTE)
                    if (mask and 2 != 0) add(PosixFilePermission.OTHERS_WRITE)
                    if (mask and 4 != 0) add(PosixFilePermission.OTHERS_READ)
                    if (mask and 8 != 0) add(PosixFilePermission.GROUP_EXECUTE)
                    if (mask and 0x10 != 0) add(PosixFilePermission.GROUP_WRITE)
                    if (mask and 0x20 != 0) add(PosixFilePermission.GROUP_READ)
                    if (mask and 0x40 != 0) add(PosixFilePermission.OWNER_EXECUTE)
                    if (mask and 0x80 != 0) add(PosixFilePermission.OWNER_WRITE)
                    if (mask and 0x100 != 0) add(PosixFilePermission.OWNER_READ)
                  }
                )
              }
              WalkDirectoryEntry.PermissionsCase.PERMISSIONS_NOT_SET -> null
            }
            // POSIX entries get the same attribute marker object whether or not metadata was read.
            val attributes = WalkDirectoryEntryPosixImpl.Attributes
            val lastModifiedTime: Instant? = protoEntry.lastModifiedTimeOrNull?.let {
              Instant.ofEpochSecond(it.seconds, it.nanos.toLong())
            }
            val lastAccessTime: Instant? = protoEntry.lastAccessTimeOrNull?.let {
              Instant.ofEpochSecond(it.seconds, it.nanos.toLong())
            }
            val creationTime: Instant? = protoEntry.creationTimeOrNull?.let {
              Instant.ofEpochSecond(it.seconds, it.nanos.toLong())
            }
            WalkDirectoryEntryResultImpl.Ok(WalkDirectoryEntryPosixImpl(
              path,
              type,
              permissions,
              attributes,
              creationTime = creationTime?.let { ZonedDateTime.ofInstant(it, ZoneId.of("UTC")) },
              lastModifiedTime = lastModifiedTime?.let { ZonedDateTime.ofInstant(it, ZoneId.of("UTC")) },
              lastAccessTime = lastAccessTime?.let { ZonedDateTime.ofInstant(it, ZoneId.of("UTC")) }))
          }
          entry
        }
        // Walk failures come back as items in the flow rather than ending it; OTHER carries the
        // agent's text, while permission and missing-path errors get fixed messages.
        WalkDirectoryMessage.ResultCase.OTHER -> {
          WalkDirectoryEntryResultImpl.Error(EelFsResultImpl.Other(path, value.other))
        }
        WalkDirectoryMessage.ResultCase.PERMISSION_DENIED -> {
          WalkDirectoryEntryResultImpl.Error(EelFsResultImpl.PermissionDenied(path, "Permission denied"))
        }
        WalkDirectoryMessage.ResultCase.PATH_DOES_NOT_EXIST -> {
          WalkDirectoryEntryResultImpl.Error(EelFsResultImpl.DoesNotExist(path, "Path does not exist"))
        }
        // A message with no result case cannot be mapped, so collecting the flow fails with
        // IllegalStateException that shows the message.
        WalkDirectoryMessage.ResultCase.RESULT_NOT_SET, null -> error("Result case is not set: $value")
      }
      result
    }
}
