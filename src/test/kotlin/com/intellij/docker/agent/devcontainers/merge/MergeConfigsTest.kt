/*
 * Tests how DevcontainerBuildConfig merges its model with image metadata labels and with feature
 * configs. With metadata, the model's own single values win, later metadata entries win over
 * earlier ones, collections are combined without duplicates and commands are appended after the
 * model's. Feature configs add only collections, flags, commands and entrypoints; single values
 * such as remoteUser stay as the model has them. In both cases the entrypoints are collected in
 * order, apart from the model.
 */
package com.intellij.docker.agent.devcontainers.merge

import com.fasterxml.jackson.core.JsonProcessingException
import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig
import com.intellij.docker.agent.devcontainers.DevcontainerJsonModel
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature.FeatureConfig
import com.intellij.docker.agent.devcontainers.model.DevcontainerImageMetadataModel
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript.Command
import com.intellij.docker.agent.settings.DockerMount
import com.intellij.docker.agent.util.getJson5Mapper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class MergeConfigsTest {
  /**
   * Both tests merge into this one config, whose own values come first in every merged collection.
   */
  private val config = DevcontainerBuildConfig(DevcontainerJsonModel.fromString("""{
    "image": "busybox:latest", "remoteUser": "me", "capAdd": ["X"], "containerEnv": {"A": "own"}, "forwardPorts": [3000],
    "mounts": ["source=own,target=/m,type=volume"], "postCreateCommand": "own"
  }"""))

  @Test
  fun `image metadata is merged under the model`() {
    val metadata = DevcontainerImageMetadataModel.fromString("""[
      {"id": "base", "remoteUser": "base", "containerUser": "cu", "init": true, "capAdd": ["Y", "X"], "containerEnv": {"A": "m1", "B": "m1"},
       "mounts": ["source=v,target=/m,type=volume", {"source": "w", "target": "/w", "type": "volume"}],
       "forwardPorts": ["localhost:3000", 4000], "postCreateCommand": ["meta", "1"], "entrypoint": "/e1.sh"},
      {"containerUser": "cu2", "containerEnv": {"B": "m2"}, "entrypoint": "/e2.sh"}
    ]""")
    val merged = config.mergeWithImageMetadata(metadata)
    val model = merged.devcontainerJsonModel
    // remoteUser stays the model's; containerUser comes from the second metadata entry; init comes
    // from metadata because the model sets none.
    assertEquals("me", model.remoteUser)
    assertEquals("cu2", model.containerUser)
    assertEquals(true, model.init)
    assertNull(model.privileged)
    assertNull(model.securityOpt)
    // The model's "X" stays first and the metadata's duplicate "X" is dropped.
    assertEquals(listOf("X", "Y"), model.capAdd)
    // A keeps the model's value; B takes m2 from the later entry over m1.
    assertEquals(mapOf("A" to "own", "B" to "m2"), model.containerEnv)
    // The metadata mount on /m is dropped because the model already mounts that target.
    assertEquals(listOf(DockerMount("own", "/m", "volume"), DockerMount("w", "/w", "volume")), model.mounts)
    // "localhost:3000" counts as the model's 3000, so only 4000 is added.
    assertEquals(listOf("3000", "4000"), model.forwardPorts)
    // The model's string command, with flag true, comes before the metadata's array command, with
    // flag false.
    assertEquals(listOf(Command(null, true, listOf("own")), Command(null, false, listOf("meta", "1"))), model.postCreateCommand!!.commands)
    assertEquals(listOf("/e1.sh", "/e2.sh"), merged.entrypoints)

    // a label holding one object is one entry; a malformed label fails to parse
    assertEquals(listOf("u"), DevcontainerImageMetadataModel.fromString("""{"remoteUser": "u"}""").map { it.remoteUser })
    assertThrows<JsonProcessingException> { DevcontainerImageMetadataModel.fromString("""[{"remoteUser": "u"""") }
  }

  @Test
  fun `feature configs add collections, flags and commands only`() {
    val features = listOf("""{"id": "a", "privileged": true, "capAdd": ["SYS_PTRACE"], "containerEnv": {"A": "f", "PATH2": "x"},
                              "mounts": [{"source": "f", "target": "/m", "type": "volume"}], "postStartCommand": "f1", "entrypoint": "/f.sh"}""",
                          """{"id": "b", "postStartCommand": {"named": "f2"}}""")
      .map { getJson5Mapper().readValue(it, FeatureConfig::class.java) }
    val merged = config.mergeWithFeatureConfigs(features)
    val model = merged.devcontainerJsonModel
    assertEquals("me", model.remoteUser)
    // privileged comes from the feature, since the model does not set it.
    assertEquals(true, model.privileged)
    assertEquals(listOf("X", "SYS_PTRACE"), model.capAdd)
    // The feature cannot replace A, but it adds PATH2.
    assertEquals(mapOf("A" to "own", "PATH2" to "x"), model.containerEnv)
    // The feature's mount on /m is dropped because the model already uses that target.
    assertEquals(listOf(DockerMount("own", "/m", "volume")), model.mounts)
    // The model has no postStartCommand, so only the features' commands appear, in feature order,
    // with b's name kept.
    assertEquals(listOf(Command(null, true, listOf("f1")), Command("named", true, listOf("f2"))), model.postStartCommand!!.commands)
    assertEquals(listOf("/f.sh"), merged.entrypoints)
  }
}
