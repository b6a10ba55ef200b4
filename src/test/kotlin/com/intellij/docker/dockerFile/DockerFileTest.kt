/*
 * Checks the Dockerfile parser and its helpers on a multi-stage example read from disk and on
 * small inline texts. It covers the instruction node sequence, stage names, image nodes, heredocs
 * and JSON-form arguments, and the escape directive. It also covers how COPY and ADD sources map
 * to targets with build args and stage filters, the Enter handler inside RUN, and recovery after
 * malformed instructions.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.lexer.DockerTokenTypes.*
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.dockerFile.utils.findFromCommand
import com.intellij.docker.dockerFile.utils.findImageNodes
import com.intellij.docker.dockerFile.utils.isDockerFileName
import com.intellij.docker.example.enterInFirstRun
import com.intellij.docker.example.parseDockerFile
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.SyntaxTraverser.psiTraverser
import com.intellij.psi.TokenType
import com.intellij.psi.util.PsiTreeUtil
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DockerFileTest {
  /**
   * The path is relative to the working directory. JUnit's default per-method lifecycle re-reads
   * and re-parses the file for each test.
   */
  private val sample = parseDockerFile("Dockerfile.multistage", File("example/dockerfile/Dockerfile.multistage").readText())

  @Test
  fun `a multi-stage Dockerfile parses into one node per instruction, without errors, line continuations as its escape directive says`() {
    // Top-level children without whitespace and comments give one node per instruction. The escape
    // directive counts as a command of its own.
    val commands = sample.node.getChildren(null).map { it.elementType }.filter { it != TokenType.WHITE_SPACE && it != COMMENT }
    assertEquals(listOf(ESCAPE_COMMAND, ARG_COMMAND, ARG_COMMAND, FROM_COMMAND, ARG_COMMAND, ENV_COMMAND, ENV_COMMAND,
                        WORKDIR_COMMAND, ADD_OR_COPY_COMMAND, ADD_OR_COPY_COMMAND, RUN_COMMAND, RUN_COMMAND, RUN_COMMAND,
                        FROM_COMMAND, ARG_COMMAND, LABEL_COMMAND, WORKDIR_COMMAND, ADD_OR_COPY_COMMAND, ADD_OR_COPY_COMMAND,
                        ADD_OR_COPY_COMMAND, ONBUILD_COMMAND, HEALTH_CHECK_COMMAND, EXPOSE_COMMAND, USER_COMMAND, CMD_COMMAND),
                 commands)
    assertFalse(PsiTreeUtil.hasErrorElements(sample))
    // The tree must end exactly at the text length, so no trailing input is dropped.
    assertEquals(sample.text.length, sample.textRange.endOffset)
    val froms = psiTraverser(sample).filter(DockerFileFromCommand::class.java)
    // A FROM without AS would give null through the safe calls and fail the comparison.
    assertEquals(listOf("build", "final"), froms.map { it.fromStageDeclaration?.declaredName?.text })
    // The first FROM's image is made of two argument references, kept unexpanded as separate
    // nodes.
    assertEquals(listOf("\${BASE}", "\${TAG}"), froms[0].findImageNodes().map { it.text })
    // Walks up from a leaf inside the image node to its FROM. Identity, not equality, is checked.
    assertTrue(findFromCommand(froms[1].findImageNodes().single().firstChild) === froms[1])
    val runs = psiTraverser(sample).filter(DockerFileRunCommand::class.java)
    // The heredoc body of the third RUN keeps its trailing newline.
    assertEquals("echo from a heredoc\n", runs[2].heredocList.single().firstChild.text)
    assertEquals(listOf("\"sh\"", "\"-c\"", "\"echo \$HOME\""), runs[1].parametersInJsonForm!!.stringLiteralList.map { it.text })
    assertTrue(isDockerFileName("Dockerfile") && isDockerFileName("build.Dockerfile") && !isDockerFileName("compose.yaml"))

    // The escape directive moves line continuations to its character.
    val file = parseDockerFile("Dockerfile", "# escape=`\nFROM a\nRUN echo a `\n  b\\\nCOPY x y\n")
    val run = psiTraverser(file).filter(DockerFileRunCommand::class.java).single()
    assertEquals("RUN echo a `\n  b\\", run.text)
    // Inside the RUN, only the backtick-newline pair is whitespace.
    assertEquals(listOf("`\n"), psiTraverser(run).filter(PsiWhiteSpace::class.java).map { it.text }.filter { "`" in it })
  }

  @Test
  fun `COPY and ADD sources map to absolute targets, and Enter in a RUN line continues it`() {
    // Sources of every COPY and ADD, in order, URLs included. Without build args the variable
    // inside the config source expands to nothing, giving config/.yml.
    assertEquals(listOf("go.mod", "go.sum", "cmd/", "internal/", "config/.yml", "https://example.com/archive.tar.gz"),
                 sample.localCopySourcePaths())
    // A relative destination is joined to the current WORKDIR without normalizing, hence /src/./.
    // CONFIG=prod fills in the config source.
    assertEquals(listOf("go.mod" to "/src/./", "go.sum" to "/src/./", "cmd/" to "/src/./code/", "internal/" to "/src/./code/",
                        "config/prod.yml" to "/src/out/conf/", "https://example.com/archive.tar.gz" to "/opt/"),
                 sample.localToTargetCopyMappings(buildArgs = mapOf("CONFIG" to "prod")))
    // Naming the build stage keeps only the copies in that stage.
    assertEquals(listOf("go.mod" to "/src/./", "go.sum" to "/src/./", "cmd/" to "/src/./code/", "internal/" to "/src/./code/"),
                 sample.localToTargetCopyMappings("build"))
    // WORKDIR /srv with the destination "." gives /srv/.
    assertEquals(listOf("app.js" to "/srv/."), parseDockerFile("Dockerfile", "FROM node AS node\nWORKDIR /srv\nCOPY app.js .\n").localToTargetCopyMappings())
    val file = parseDockerFile("Dockerfile", "FROM a\nRUN apt-get update && apt-get install curl\n")
    // Enter after "apt-get " inserts a backslash continuation and indents the rest of the line by
    // four spaces.
    assertEquals("FROM a\nRUN apt-get \\\n    update && apt-get install curl\n", enterInFirstRun(file))
    assertEquals("FROM a\nRUN apt-get \\\n    curl\n", enterInFirstRun(parseDockerFile("Dockerfile", "FROM a\nRUN apt-get curl\n")))
  }

  @Test
  fun `a malformed instruction gives an error element, and the lines after it still parse`() {
    // Each instruction after a malformed one still starts a node of its own.
    val file = parseDockerFile("Dockerfile", "FROM a\nSHELL bash\nCOPY --=x a b\nFOO bar\nCOPY c d\n")
    val errors = psiTraverser(file).filter(PsiErrorElement::class.java)
    // SHELL without a JSON array gives two errors at bash, and the flag with an empty name after
    // -- gives one. The last error, raised at FOO, expects a source.
    assertEquals(listOf("LBRACKET expected, got 'bash'", "LBRACKET expected, got 'bash'", "IDENTIFIER expected, got '='",
                        "< file or url>, HEREDOC_MARKER_TAG expected, got 'FOO'"),
                 errors.map { it.errorDescription })
    // The last error element spans the whole FOO bar line.
    assertEquals("FOO bar", errors.last().text)
    // Both COPY lines still produce COPY nodes, even the one holding an error.
    assertEquals(2, psiTraverser(file).filter(DockerFileAddOrCopyCommand::class.java).size)
    // The COPY holding an error is left out.
    assertEquals(listOf("c"), file.localCopySourcePaths())
  }
}
