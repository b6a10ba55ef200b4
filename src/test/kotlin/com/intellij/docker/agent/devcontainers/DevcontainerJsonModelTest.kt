/*
 * Unit tests for parsing devcontainer.json text into DevcontainerJsonModel and for
 * ModelNormalizer. The first test feeds comments, trailing commas and the alternative forms of
 * ports, mounts, lifecycle commands, features and build options, and checks that each form is read
 * into one representation. The second test checks variable substitution, given a container id, an
 * environment map, a local workspace path and a container workspace folder.
 */
package com.intellij.docker.agent.devcontainers

import com.fasterxml.jackson.core.JsonParseException
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.LifecycleScript.Command
import com.intellij.docker.agent.devcontainers.model.DevcontainerProperties.ShutdownAction
import com.intellij.docker.agent.settings.DockerMount
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.nio.file.Path

class DevcontainerJsonModelTest {
  @Test
  fun `image-, Dockerfile- and compose-based files are parsed`() {
    // The text holds line and block comments and trailing commas, which the parser must accept.
    val image = DevcontainerJsonModel.fromString("""
      // an image-based devcontainer
      {
        "${'$'}schema": "https://example.invalid/schema.json",
        "name": "app", /* block comment */
        "image": "busybox:latest",
        "forwardPorts": [3000, "db:5432",],
        "appPort": 8080,
        "mounts": ["source=cache,target=/cache,type=volume,consistency=cached", {"source": "/tmp", "target": "/host-tmp", "type": "bind"}],
        "workspaceMount": "src=${'$'}{localWorkspaceFolder},dst=/work,type=bind,readonly",
        "onCreateCommand": "echo hi",
        "postCreateCommand": ["make", "all"],
        "postStartCommand": {"server": "npm start", "watch": ["npm", "run", "watch"]},
        "features": {"ghcr.io/devcontainers/features/go:1": {"version": "1.22", "golangciLint": false}, "node": "18"},
        "shutdownAction": "stopContainer",
        "customizations": {"vscode": {"extensions": []}, "jetbrains": {"backend": "IntelliJ", "settings": {"a:app:b.c": true}}},
      }""")
    // Numbers and strings alike come out as strings.
    assertEquals(listOf("3000", "db:5432"), image.forwardPorts)
    assertEquals(listOf("8080"), image.appPort)
    // The string and object forms give equal mounts; consistency has no field in DockerMount and
    // is dropped.
    assertEquals(listOf(DockerMount("cache", "/cache", "volume"), DockerMount("/tmp", "/host-tmp", "bind")), image.mounts)
    // src and dst are read as source and target, and a bare readonly sets the flag; the variable
    // stays literal until normalization.
    assertEquals(DockerMount("\${localWorkspaceFolder}", "/work", "bind", readonly = true), image.workspaceMount)
    // A plain string gives the flag true and an array gives false; neither form has a name.
    assertEquals(LifecycleScript(listOf(Command(null, true, listOf("echo hi")))), image.onCreateCommand)
    assertEquals(LifecycleScript(listOf(Command(null, false, listOf("make", "all")))), image.postCreateCommand)
    // The object form keeps each key as the command's name, with the flag chosen per value as for
    // unnamed commands.
    assertEquals(LifecycleScript(listOf(Command("server", true, listOf("npm start")), Command("watch", false, listOf("npm", "run", "watch")))),
                 image.postStartCommand)
    // "go:1" becomes "go/1", the bare id "node" is expanded to the same namespace at version 1, a
    // bare string value becomes the "version" option, and false becomes "false".
    assertEquals(listOf("ghcr.io/devcontainers/features/go/1" to mapOf("version" to "1.22", "golangciLint" to "false"),
                        "ghcr.io/devcontainers/features/node/1" to mapOf("version" to "18")),
                 image.featureSet!!.features.map { it.ref.toString() to it.config.options!!.mapValues { (_, o) -> o.value } })
    assertEquals(ShutdownAction.stopContainer, image.shutdownAction)
    // The backend "IntelliJ" gives the platform prefix "idea".
    assertEquals("idea", image.customizations!!.jetbrains!!.platformPrefix())
    assertEquals("true", image.customizations!!.jetbrains!!.settings["a:app:b.c"]!!.value)

    // A single cacheFrom string is read as a one-element list.
    val dockerfile = DevcontainerJsonModel.fromString("""{"build": {"dockerfile": "Dockerfile", "context": "..", "cacheFrom": "x:1", "args": {"A": "1"}}}""")
    assertEquals(listOf("x:1"), dockerfile.build!!.cacheFrom)
    assertEquals("..", dockerfile.build!!.context)

    // A single dockerComposeFile string is read as a one-element list.
    val compose = DevcontainerJsonModel.fromString("""{"dockerComposeFile": "docker-compose.yml", "service": "app", "runServices": ["app", "db"], "workspaceFolder": "/w"}""")
    assertEquals(listOf("docker-compose.yml"), compose.dockerComposeFiles)
    assertEquals("app", compose.dockerComposeService)
    assertEquals(listOf("app", "db"), compose.dockerComposeRunServices)

    // the normalizer writes the model and reads it back: every form above survives that
    assertEquals(image, DevcontainerJsonModel.ModelNormalizer().normalizeModel(image))

    // The missing comma between members fails with Jackson's parse error rather than a partial
    // model.
    assertThrows<JsonParseException> { DevcontainerJsonModel.fromString("""{"image": "busybox" "name": "x"}""") }
  }

  @Test
  fun `variables are normalized, unknown ones are left`() {
    val model = DevcontainerJsonModel.fromString("""{
      "name": "${'$'}{devcontainerId}",
      "workspaceFolder": "${'$'}{containerWorkspaceFolder}/${'$'}{containerWorkspaceFolderBasename}",
      "containerEnv": {"SRC": "${'$'}{localWorkspaceFolder}|${'$'}{localWorkspaceFolderBasename}", "HOME2": "${'$'}{localEnv:HOME}",
                       "DEF": "${'$'}{localEnv:NOPE:fallback}", "NONE": "${'$'}{localEnv:NOPE}", "WIN": "${'$'}{env:WIN}", "QUOTE": "${'$'}{localEnv:QUOTE}",
                       "OTHER": "${'$'}{unknownVar}"}
    }""")
    // The arguments are the container id, the local environment, the local workspace folder and
    // the container workspace folder.
    val normalized = DevcontainerJsonModel.ModelNormalizer("id1", mapOf("HOME" to "/home/u", "WIN" to "C:\\u", "QUOTE" to "say \"hi\"\nbye"), Path.of("/src/proj"), "/workspaces/app")
      .normalizeModel(model)
    assertEquals("id1", normalized.name)
    // "/workspaces/app" plus its basename "app" gives "/workspaces/app/app".
    assertEquals("/workspaces/app/app", normalized.workspaceFolder)
    // SRC takes the local folder and its basename "proj"; DEF uses the default after the second
    // colon; NONE is empty when unset; env: reads the same map as localEnv:; quotes and newlines
    // survive; an unknown variable stays as written.
    assertEquals(mapOf("SRC" to "/src/proj|proj", "HOME2" to "/home/u", "DEF" to "fallback", "NONE" to "", "WIN" to "C:\\u", "QUOTE" to "say \"hi\"\nbye",
                       "OTHER" to "\${unknownVar}"), normalized.containerEnv)
  }
}
