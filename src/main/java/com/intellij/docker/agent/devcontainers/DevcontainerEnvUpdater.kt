/*
 * Runs printenv inside the agent container and parses its KEY=VALUE lines into a map, either
 * directly or through the user's shell with login or interactive flags. updateEnv takes root's
 * PATH from that map, writes an export script into the container and appends a line sourcing it to
 * /etc/profile. mergeWithUserEnv overlays a user's probed environment on a base map and joins the
 * two PATHs. Every command runs through execAndCapture, which waits for the output and decodes it
 * as UTF-8.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.UserEnvProbe
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.UserEnvProbe.*
import kotlinx.coroutines.future.await
import org.slf4j.LoggerFactory
import kotlin.text.Charsets

private const val ENV_FILE = "/.jbdevcontainer/env.sh"

private val logger = LoggerFactory.getLogger(DevcontainerEnvUpdater::class.java)

/** The tag of this file's logger. */
private class DevcontainerEnvUpdater

suspend fun Devcontainer.updateEnv() {
  val containerEnv = getContainerEnv("root", none)

  // If root's environment has no PATH, no script is written and /etc/profile is untouched.
  val containerPath = containerEnv["PATH"] ?: return
  // The escaped dollar keeps a literal $PATH, so the shell expands it when the script is sourced
  // and the captured value is added after it.
  val envScript = """
    export PATH=${'$'}PATH:$containerPath
    """.trimIndent()
  agentContainer.copyContentToContainer(envScript.toByteArray(Charsets.UTF_8), ENV_FILE)

  // Without this, PATH will set back to the default in the login shell.
  agentContainer.exec(arrayOf("sh", "-c", "echo . $ENV_FILE >> /etc/profile"), user = "root")
}

private suspend fun Devcontainer.getContainerEnv(user: String, envProbe: UserEnvProbe): Map<String, String> {
  logger.info("Retrieving container env for $user, userEnvProbe=$envProbe")
  val args = if (envProbe != none) {
    val userShell = findUserShell(user)
    // For example, loginShell with /bin/bash builds ["/bin/bash", "-lc", "printenv"].
    arrayOf(userShell, "-${envProbe.getShellOptions()}c", "printenv")
  } else {
    arrayOf("printenv")
  }
  val output = execAndCapture(args, user)
  logger.info("printenv returned\n$output")
  // Lines without '=' are dropped, which also removes the empty pieces left by \r\n. Only the
  // first '=' splits, so a value may contain more of them. A later duplicate key wins.
  return output
    .split("\n", "\r")
    .filter { it.contains('=') }
    .associate { it.substringBefore("=") to it.substringAfter("=") }
}

private suspend fun Devcontainer.findUserShell(user: String): String {
  val entryRegex = Regex("$user:.*:\\d+:\\d+:.*")
  val output = execAndCapture(arrayOf("getent", "passwd"), "root")
  val entry = output.split("\r", "\n").firstOrNull { entryRegex.matches(it) }
  val userShell = entry?.let {
    val part = it.split(":")
    logger.debug("Found user data in /etc/password")
    // A passwd entry has seven colon-separated fields, and the last is the shell. Any other field
    // count, or no matching line, falls back to sh.
    if (part.size == 7) part[6] else null
  }
  logger.info("Extracted user shell: $userShell")

  return userShell ?: "sh"
}

/**
 * Augments the initial environment variables with the user environment variables.
 * User variables override the initial ones, except PATH, whose entries are merged.
 */
suspend fun Devcontainer.mergeWithUserEnv(baseEnv: Map<String, String>, remoteUser: String, envProbe: UserEnvProbe): Map<String, String> {
  val userEnv = getContainerEnv(remoteUser, envProbe)
  val mergedEnv = baseEnv.toMutableMap()
  mergedEnv.putAll(userEnv.filter { it.key != "PATH" })
  // Merge PATHs
  val userPath = userEnv["PATH"]
  val basePath = baseEnv["PATH"]
  // Base "/usr/bin:/bin" plus user "/bin:/opt/x" gives "/usr/bin:/bin:/opt/x". With no base PATH,
  // the user PATH is used unchanged.
  val mergedPath = basePath?.let { mergePaths(it, userPath ?: "") } ?: userPath
  mergedPath?.let { mergedEnv["PATH"] = it }
  return mergedEnv
}

private fun UserEnvProbe.getShellOptions(): String {
  return when (this) {
    none -> ""
    interactiveShell -> "i"
    loginShell -> "l"
    loginInteractiveShell -> "li"
  }
}

private fun mergePaths(path1: String, path2: String): String {
  val entries1 = path1.split(":")
  val entries2 = path2.split(":")
  // distinct keeps the first occurrence of each entry, so base entries stay in front.
  return (entries1 + entries2).distinct().joinToString(":")
}

private suspend fun Devcontainer.execAndCapture(args: Array<String>, user: String): String =
  agentContainer.captureExecOutput(args, false, user)
    .await()!!
    .toString(Charsets.UTF_8)
