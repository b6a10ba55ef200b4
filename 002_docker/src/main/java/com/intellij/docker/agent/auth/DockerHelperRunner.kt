package com.intellij.docker.agent.auth

import com.intellij.docker.agent.cli.DockerCliFacade
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal val logger: Logger = LoggerFactory.getLogger(DockerAuthProvider::class.java)

/**
 * Runs a `docker-credential-*` helper from the PATH: [input] goes to its stdin, its stdout comes back.
 */
internal class DockerHelperRunner(@Suppress("UNUSED_PARAMETER") cliFacade: DockerCliFacade) {
  suspend fun executeCredentialsHelper(helper: String, args: List<String>, input: String? = null): String = withContext(Dispatchers.IO) {
    val process = ProcessBuilder(listOf(helper) + args).redirectError(ProcessBuilder.Redirect.DISCARD).start()
    process.outputStream.use { stdin -> input?.let { stdin.write(it.toByteArray()) } }
    val output = process.inputStream.use { String(it.readAllBytes()) }
    val exitCode = process.waitFor()
    if (exitCode != 0) throw IOException("$helper ${args.joinToString(" ")} exited with $exitCode: $output")
    output
  }
}
