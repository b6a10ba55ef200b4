/*
 * Runs a command in a throwaway container that has a Docker volume bound at a fixed path, and
 * returns its exit code with its stdout and stderr as separate lines. The steps run in order:
 * create, start, wait for exit, read the logs, then force-remove the container in `finally`. All
 * of this blocking client work runs on the IO dispatcher.
 */
package com.intellij.docker.agent.util

import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.command.WaitContainerResultCallback
import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.Frame
import com.github.dockerjava.api.model.HostConfig
import com.github.dockerjava.api.model.StreamType
import com.github.dockerjava.api.model.Volume
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentVolume
import com.intellij.docker.agent.cli.ProcessResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both the bind target and the working directory, so relative paths in the command resolve inside
 * the volume.
 */
private const val VOLUME_MOUNT = "/volume"

/**
 * Runs [cmd] in a container of [image] that has [volume] mounted at its working folder, and gives its exit code and
 * output; the container is removed after.
 */
suspend fun DockerAgent.performCommandOnVolume(image: String, volume: DockerAgentVolume, cmd: Array<String>): ProcessResult =
  withContext(Dispatchers.IO) {
    val id = dockerClient.createContainerCmd(image).withCmd(*cmd).withWorkingDir(VOLUME_MOUNT)
      .withHostConfig(HostConfig.newHostConfig().withBinds(Bind(volume.volume.name, Volume(VOLUME_MOUNT))))
      .exec().id
    try {
      dockerClient.startContainerCmd(id).exec()
      // The logs are read only after the container has exited, so they hold its whole output.
      val exitCode = dockerClient.waitContainerCmd(id).exec(WaitContainerResultCallback()).awaitStatusCode()
      val out = StringBuilder()
      val err = StringBuilder()
      dockerClient.logContainerCmd(id).withStdOut(true).withStdErr(true).exec(object : ResultCallback.Adapter<Frame>() {
        // STDERR frames go to `err`; every other stream type goes to `out`. Payloads are decoded
        // with the platform default charset.
        override fun onNext(frame: Frame) {
          (if (frame.streamType == StreamType.STDERR) err else out).append(String(frame.payload))
        }
      }).awaitCompletion()
      // Trailing empty lines are dropped: "a\nb\n" gives ["a", "b", ""] and then ["a", "b"].
      ProcessResult(exitCode, out.lines().dropLastWhile { it.isEmpty() }, err.lines().dropLastWhile { it.isEmpty() })
    }
    finally {
      // Forced removal runs even when start, wait or log reading throws, so no container is left
      // behind.
      dockerClient.removeContainerCmd(id).withForce(true).exec()
    }
  }
