/*
 * Builds a devcontainer whose features come from a published feature, a tarball and a local
 * folder, then checks inside the container that each was installed. Beforehand, a script publishes
 * the hello feature, and tar packs the stamp feature into the directory that FeatureServerStandIn
 * serves. The project copy's JSON files are then pointed at that server's port. After the build,
 * the test waits for the agent scope's child jobs and reads files and variables the features left.
 * It also inspects the image user, capabilities and mounts. The finally block deletes the
 * devcontainer, removes the images and the volume, and disconnects the agent.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.connectTestAgent
import com.intellij.docker.agent.devcontainers.DevcontainerBuildingFacade
import com.intellij.docker.agent.devcontainers.buildStrategy.BuildDevcontainerFromLocalDataWithMountSources
import com.intellij.docker.agent.devcontainers.buildStrategy.DevcontainerBuildStrategy
import com.intellij.docker.agent.devcontainers.feautures.DevcontainerFeatureBuilder.Companion.BASE_IMAGE_PREFIX
import com.intellij.docker.agent.registry.model.registerHostServices
import com.intellij.docker.agent.registry.model.serverSslContext
import com.intellij.docker.agent.remote.await
import com.intellij.docker.agent.remote.execCommand
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.features.FeatureServerStandIn

class DevcontainerFeaturesUpTest {
  private val data = Path.of("example/features")

  /**
   * Passes the command's output to the test console and fails, naming the command, on a nonzero
   * exit code.
   */
  private fun run(vararg command: String) =
    assertEquals(0, ProcessBuilder(*command).inheritIO().start().waitFor(), command.joinToString(" "))

  @Test
  fun `an OCI, a tarball and a local feature are installed into the devcontainer`(@TempDir dir: Path) = runBlocking<Unit> {
    run("scripts/publish-feature.sh", "${data.resolve("hello")}", "example-features/hello", "1")
    val files = Files.createDirectories(dir.resolve("files"))
    // With -C the archive entries are relative to the stamp folder rather than carrying its path.
    run("tar", "-C", "${data.resolve("stamp")}", "-czf", "${files.resolve("devcontainer-feature-stamp.tgz")}", ".")
    registerHostServices()
    val agent = connectTestAgent()
    // Tags present before the build, so cleanup spares base-prefixed images that already existed.
    val imagesBefore = agent.dockerClient.listImagesCmd().exec().flatMap { it.repoTags.orEmpty().toList() }
    FeatureServerStandIn(serverSslContext, files).use { server ->
      val project = dir.resolve("project").also { data.resolve("project").toFile().copyRecursively(it.toFile()) }
      Files.walk(project).filter { it.fileName.toString().endsWith(".json") }.forEach {
        // The copied JSON files name a fixed port; this points them at the port the server
        // actually bound.
        it.writeText(it.readText().replace("127.0.0.1:5443", "127.0.0.1:${server.port}"))
      }
      // the image has a USER of its own, which the devcontainer keeps once the features are installed as root
      project.resolve(".devcontainer/Dockerfile").writeText("FROM busybox:latest\nUSER nobody\n")
      // Replaces the image reference with a build from the Dockerfile above, so the USER line ends
      // up in the base image.
      project.resolve(".devcontainer/devcontainer.json").run { writeText(readText().replace("\"image\": \"busybox:latest\"", "\"build\": {\"dockerfile\": \"Dockerfile\"}")) }
      val strategy = BuildDevcontainerFromLocalDataWithMountSources(
        agent, DevcontainerBuildStrategy.LocalBuildData(project.resolve(".devcontainer/devcontainer.json"), project, true), "/workspaces")
      val devcontainer = DevcontainerBuildingFacade.buildDevcontainer(strategy, agent) { it }
      // Waits for every job still running under the agent scope, so work started during the build
      // is done before checking.
      agent.scope.coroutineContext[Job]!!.children.toList().joinAll()
      try {
        val container = devcontainer.agentContainer
        val result = container.execCommand("sh", "-c", "cat /hello.txt /local.txt /stamp.txt /tmp/post-create.txt; test -s /tmp/stamp-started.txt && echo \$HELLO_FEATURE \$LOCAL_FEATURE \$STAMP_FEATURE").await()
        // Expects the four files' lines in order, then the three variables on one line, printed
        // only when stamp-started.txt is non-empty.
        assertEquals(listOf("hello from oci", "hello from oci", "stamped", "hello from oci", "on on on"), result.stdOut.filter { it.isNotEmpty() }, result.toString())
        val inspection = agent.dockerClient.inspectContainerCmd(container.containerId).exec()
        assertEquals("nobody", agent.dockerClient.inspectImageCmd(inspection.imageId).exec().config!!.user)
        assertTrue("SYS_PTRACE" in inspection.hostConfig.capAdd.orEmpty().map { it.name }, inspection.hostConfig.capAdd.contentToString())
        assertTrue(inspection.mounts.orEmpty().any { it.destination?.path == "/feature-data" })
      }
      finally {
        devcontainer.delete()
        // && binds before ||, so example images are always removed, but base-prefixed ones only
        // when their tag was absent before.
        val images = agent.dockerClient.listImagesCmd().exec().filter { image ->
          image.repoTags.orEmpty().any { it.startsWith("jb-devcontainer-features-example:") || it.startsWith(BASE_IMAGE_PREFIX) && it !in imagesBefore }
        }
        images.forEach { agent.dockerClient.removeImageCmd(it.id).withForce(true).exec() }
        agent.dockerClient.removeVolumeCmd("features-example-data").exec()
        agent.disconnect()
      }
    }
  }
}
