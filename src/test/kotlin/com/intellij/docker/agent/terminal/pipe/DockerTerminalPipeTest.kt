/*
 * Checks executeWithTtyInfoIfPossible against a TTY pipe and against the SILENT printer. Inside
 * the pipe's context a job prints its title in blue. On completion it moves up a line, clears it
 * and prints the title again with Done or Error. Under SILENT the job runs and prints nothing. The
 * pipe is closed before its output is read, so the read ends.
 */
package com.intellij.docker.agent.terminal.pipe

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DockerTerminalPipeTest {
  @Test
  fun `a job run in a terminal pipe's context shows its status line once and in colour, and elsewhere runs quietly`() = runBlocking {
    // SupervisorJob keeps the scope alive when one of its children fails.
    val pipe = DockerTerminalPipe.WithTty(CoroutineScope(SupervisorJob() + Dispatchers.Default))
    var runs = 0
    // The block's null result comes back as it is; runs counts that the block ran.
    assertNull(withContext(pipe) { executeWithTtyInfoIfPossible("Pulling") { runs++; null } })
    // The failing job's exception reaches the caller unchanged, after the Error line is written.
    assertEquals("no", assertThrows<IllegalStateException> { runBlocking(pipe) { executeWithTtyInfoIfPossible("Building") { error("no") } } }.message)
    // SILENT still runs the block, so runs reaches two, but it adds nothing to the pipe's output.
    assertNull(withContext(DockerMessagesPrinter.SILENT) { executeWithTtyInfoIfPossible("Quiet") { runs++; null } })
    assertEquals(2, runs)
    pipe.close()
    val blue = "\u001B[34m"
    val end = "\u001B[0m"
    // ANSI cursor up one line, erase that line, carriage return: the status line is rewritten in
    // place.
    val clearLine = "\u001B[1A\u001B[2K\r"
    assertEquals("${blue}Pulling$end\r\n$clearLine${blue}Pulling \u001B[32mDone$end$end\r\n" +
                 "${blue}Building$end\r\n$clearLine${blue}Building \u001B[31mError$end$end\r\n",
                 pipe.terminalOutput.readAllBytes().decodeToString())
  }
}
