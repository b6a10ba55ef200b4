package com.intellij.docker.agent.auth

import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.agent.cli.throwExceptionOnError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal val logger: Logger = LoggerFactory.getLogger(DockerAuthProvider::class.java)

/**
 * Runs a `docker-credential-*` helper on the machine of the docker CLI: [input] goes to its stdin, its stdout
 * comes back; a non-zero exit is thrown.
 */
internal class DockerHelperRunner(private val cliFacade: DockerCliFacade) {
  suspend fun executeCredentialsHelper(helper: String, args: List<String>, input: String? = null): String {
    val process = cliFacade.general(helper).execAsyncWithResult(args)
    // Stdin is closed even when there is no input, so a helper reading to end of input still
    // finishes. The write may block, so it runs on the IO dispatcher.
    withContext(Dispatchers.IO) { process.outputStream.use { stdin -> input?.let { stdin.write(it.toByteArray()) } } }
    val result = process.await()
    throwExceptionOnError(result)
    // Lines are rejoined with "\n", so a final line break of the helper's output is not kept.
    return result.stdOut.joinToString("\n")
  }
}
