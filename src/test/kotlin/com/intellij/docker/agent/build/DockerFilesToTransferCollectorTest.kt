package com.intellij.docker.agent.build

import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DockerFilesToTransferCollectorTest {
  private fun collect(base: Path, dockerignore: String, vararg files: String): Set<String> {
    // Each file's content is its own path.
    files.forEach { base.resolve(it).toFile().apply { parentFile.mkdirs() }.writeText(it) }
    File(base.toFile(), ".dockerignore").writeText(dockerignore)
    // The FIFO must be left out of the context. Creating it requires mkfifo on the PATH.
    ProcessBuilder("mkfifo", base.resolve("src/pipe").toString()).start().waitFor()
    // The result also holds "" for the context folder itself and .dockerignore, which sits inside
    // the context.
    return DockerFilesToTransferCollector(base.toFile(), base.resolve("Dockerfile").toFile())
      .collectFiles().map { it.relativeTo(base.toFile()).path }.toSet()
  }

  @Test
  fun `the build context honours dockerignore, its exceptions, and leaves pipes out`(@TempDir a: Path, @TempDir b: Path) {
    val files = arrayOf("Dockerfile", "src/a.kt", "src/b.log", "x.log", "build/out.bin", "build/keep.txt")
    // With an exception: the walk keeps the excepted file and the folder leading to it.
    assertEquals(setOf("", ".dockerignore", "Dockerfile", "src", "src/a.kt", "build", "build/keep.txt"),
                 collect(a, "**/*.log\nbuild\n!build/keep.txt\n", *files))
    // Without one: the quick recursive walk drops an ignored folder with all inside it.
    assertEquals(setOf("", ".dockerignore", "Dockerfile", "src", "src/a.kt", "src/b.log"),
                 collect(b, "*.log\nbuild\n", *files))
  }
}
