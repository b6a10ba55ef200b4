package com.intellij.docker.agent.remote

import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CompletableFuture

/** The streams of a command run in a container, and its exit code once it ends. */
class DockerExecResult(val stdout: InputStream, val stderr: InputStream, val exitCode: CompletableFuture<Int>)

/** The streams of a container's main process, attached to, and its exit code once it exits. */
class DockerAttachResult(val stdin: OutputStream, val stdout: InputStream, val stderr: InputStream, val exitCode: CompletableFuture<Int>)
