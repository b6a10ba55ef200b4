/*
 * Tests the installation order of devcontainer features given installsAfter and dependsOn.
 * features parses each JSON5 config and gives it the reference ghcr.io/x/f/<id>:1, so the
 * references in installsAfter and dependsOn match by id, with or without a version.
 * resolveDependencies pulls in features named by dependsOn, while DevcontainerFeatureOrderResolver
 * orders the set with optional overrides and reports cycles.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeatureSet
import com.intellij.docker.agent.util.getJson5Mapper
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DevcontainerFeatureOrderResolverTest {
  private fun features(vararg configs: String) = DevcontainerFeatureSet(configs.map {
    val config = getJson5Mapper().readValue(it, DevcontainerFeature.FeatureConfig::class.java)
    DevcontainerFeature(DevcontainerResource.Ref("ghcr.io/x/f/${config.id}:1"), config)
  })

  private val set = features("""{id: "a", installsAfter: ["ghcr.io/x/f/b"]}""", """{id: "b"}""",
                             """{id: "c", dependsOn: {"ghcr.io/x/f/d:2": {}}}""", """{id: "e"}""",
                             """{id: "f", installsAfter: ["ghcr.io/x/f/g"]}""")

  @Test
  fun `features install after their dependencies, standalone and overridden ones first`() {
    // d is pulled in (dependsOn) and extracted, g is only named in installsAfter and dropped
    val ordered = runBlocking { set.resolveDependencies(emptyList()) { it.copy(cachePath = "extracted") } }
    // a follows b because of installsAfter, d is placed before c, which depends on it, and f's
    // installsAfter names a feature not in the set, so that entry is dropped.
    assertEquals(listOf("e", "b", "a", "d", "c", "f"), ordered.map { it.config.id })
    // Index 3 is d, the feature pulled in through dependsOn, and it carries what the lambda
    // returned.
    assertEquals("extracted", ordered[3].cachePath)
    // Naming c in the second argument moves it ahead of b and a.
    assertEquals(listOf("e", "c", "b", "a", "d", "f"),
                 DevcontainerFeatureOrderResolver(set, listOf("ghcr.io/x/f/c:1")).order().map { it.config.id })
  }

  @Test
  fun `a cycle is reported with the node that closes it`() {
    // a installs after b while b depends on a, which closes a cycle.
    val cycle = features("""{id: "a", installsAfter: ["ghcr.io/x/f/b"]}""", """{id: "b", dependsOn: {"ghcr.io/x/f/a": {}}}""")
    val e = assertThrows<DevcontainerFeatureOrderResolver.CycleDetectionException> { DevcontainerFeatureOrderResolver(cycle, emptyList()).order() }
    // The reported node is b's reference without a version.
    assertEquals("ghcr.io/x/f/b", e.node)
  }
}
