/*
 * Tests the listing helpers against the example project's .devcontainer folder: templates come
 * sorted by name, feature references include a local one, and a config is found by reference or
 * missing as null. A second test checks that LocalFeatureConfigCache reads a feature file again
 * once its modification time moves forward, and yields null when the new content cannot be parsed.
 */
package com.intellij.docker.agent.devcontainers.feautures

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.FileTime
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DevcontainerFeatureListsTest {
  /**
   * A relative path, resolved against the working directory the tests run in.
   */
  private val devcontainer = Path.of("example/features/project/.devcontainer")

  @Test
  fun `templates sorted by name, the feature references and configs of a folder`() = runBlocking {
    val templates = getDevcontainerTemplates().map { it.name }
    assertEquals(templates.sorted(), templates)
    assertTrue("Default" in templates)

    val references = getFeatureReferences(devcontainer).map { it.toString() }
    assertTrue("ghcr.io/devcontainers/features/node/1" in references, references.toString())
    // The local feature is listed as "./local-feature/latest", and it comes last.
    assertEquals("./local-feature/latest", references.last())

    // The option's default is read from the config of the node feature at version 2.
    assertEquals("lts", getFeatureConfig(devcontainer, "ghcr.io/devcontainers/features/node:2")?.options?.get("version")?.default)
    val local = getFeatureConfig(devcontainer, "./local-feature")
    assertEquals(listOf("127.0.0.1:5443/example-features/hello"), local?.installsAfter?.map { it.getDependencyId() })
    // A local folder that does not exist gives null rather than an error.
    assertNull(getFeatureConfig(devcontainer, "./missing-feature"))
  }

  @Test
  fun `the local config cache reads a feature again once its file changed`(@org.junit.jupiter.api.io.TempDir dir: Path) = runBlocking {
    val file = Files.createDirectories(dir.resolve("f")).resolve("devcontainer-feature.json")
    file.writeText("""{id: "f", containerEnv: {A: "1"}}""")
    val cache = LocalFeatureConfigCache(dir)
    assertEquals(mapOf("A" to "1"), cache.getConfig("./f")?.containerEnv)
    file.writeText("""{id: "f", containerEnv: {A: "2"}}""")
    // The time is moved forward so the change is seen even when the rewrite lands within the file
    // system's timestamp resolution.
    Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 1000))
    assertEquals(mapOf("A" to "2"), cache.getConfig("./f")?.containerEnv)
    file.writeText("not json")
    Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 2000))
    // Unparsable content gives null instead of the previously cached config.
    assertNull(cache.getConfig("./f"))
  }
}
