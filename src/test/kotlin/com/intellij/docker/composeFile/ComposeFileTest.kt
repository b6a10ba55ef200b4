/*
 * Checks the compose file support against sample YAML files from the test resources and a live
 * Docker engine. It covers schema keys per compose version, the inspection that quotes a numeric
 * version, image reference checks and resolution, network_mode completion, run markers by
 * container state, the code-analysis restart after an engine connection, and the sync action
 * toggle. Helpers open a resource as a YAMLFile and run the docker CLI. Tests that create
 * containers name them with the test process id and remove them in finally blocks, so a failing
 * assertion does not leave them behind.
 */
package com.intellij.docker.composeFile

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.docker.agent.impl.isValidRepoTag
import com.intellij.docker.compose.ComposeFilesSynchronizedWithServiceView
import com.intellij.docker.composeFile.actions.SyncComposeFileWithServiceView
import com.intellij.docker.composeFile.model.ComposeFileModel
import com.intellij.docker.example.completeValue
import com.intellij.docker.example.imageReferences
import com.intellij.docker.example.inspectComposeFile
import com.intellij.docker.example.openComposeFile
import com.intellij.docker.example.runMarkers
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.utils.DockerUtils
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

class ComposeFileTest {
  /**
   * Resolves the name under the /compose test resource folder. The !! makes a missing resource
   * fail with a NullPointerException before any parsing.
   */
  private fun open(name: String): YAMLFile = openComposeFile(Path.of(javaClass.getResource("/compose/$name")!!.toURI()))

  /**
   * Returns the first matching key-value anywhere in the tree, in traversal order, so a key
   * repeated under several services gives the first one. first throws NoSuchElementException when
   * the key is absent.
   */
  private fun YAMLFile.keyValue(key: String) = PsiTreeUtil.collectElementsOfType(this, YAMLKeyValue::class.java).first { it.keyText == key }

  /**
   * Blocks until the docker CLI exits, with stderr merged into stdout, and returns the Process.
   * The callers do not read its exit code.
   */
  private fun docker(vararg args: String) = ProcessBuilder("docker", *args).redirectErrorStream(true).start().also { it.waitFor() }

  /**
   * Takes the meta-model root type for the file's single document and descends services, then
   * any-service. It returns the field names of the top level and of one service. single() throws
   * when the file has zero documents or more than one.
   */
  private fun schemaKeys(file: YAMLFile): Pair<List<String>, List<String>> {
    val model = ComposeFileModel.metaModel.getRoot(file.documents.single()).defaultType as YamlMetaClass
    val service = model.findFeatureByName("services")!!.defaultType.findFeatureByName("any-service")!!.defaultType as YamlMetaClass
    return model.fields.map { it.name } to service.fields.map { it.name }
  }

  @Test
  fun `schema of the version, strict strings with their fix, network_mode lookups`() {
    // The version 3 sample must offer the swarm-era keys at both levels.
    val (topLevel, service) = schemaKeys(open("docker-compose.yml"))
    assertTrue(topLevel.containsAll(listOf("version", "services", "networks", "volumes", "secrets", "configs")), topLevel.toString())
    assertTrue(service.containsAll(listOf("image", "build", "network_mode", "deploy", "secrets", "ulimits")), service.toString())
    val (topLevel2, service2) = schemaKeys(open("v2/docker-compose.yml"))
    // For the v2 sample, secrets and configs must be absent from the top level and deploy from the
    // service. One assertion covers all three, and its message prints both lists.
    assertFalse("secrets" in topLevel2 || "configs" in topLevel2 || "deploy" in service2, "$topLevel2 $service2")

    val file = open("docker-compose.yml")
    // Exactly one problem carries a quick fix: the unquoted version 3.8, which YAML would
    // otherwise read as a number.
    val strict = inspectComposeFile(file).single { it.fixes.isNotEmpty() }
    assertEquals("3.8", strict.psiElement.text)
    // The fix quotes the scalar in place. After it, no problem with a fix remains, and
    // extractVersion still gives 3.8 without the quotes.
    strict.fixes.single().applyFix(file.project, strict)
    assertTrue(file.text.startsWith("version: \"3.8\"\n"), file.text)
    assertTrue(inspectComposeFile(file).none { it.fixes.isNotEmpty() })
    assertEquals("3.8", ComposeFileModel.extractVersion(file.documents.single()))

    // The process id keeps the container name apart from names used by parallel runs. The
    // container exists only so that completion can offer a container: lookup for it.
    val container = "compose-network-mode-${ProcessHandle.current().pid()}"
    docker("create", "--name", container, "busybox:latest")
    try {
      val lookups = completeValue(file.keyValue("network_mode").value as YAMLScalar).map { it.lookupString }
      // The first six lookups are the three built-in network modes, then one service: entry per
      // service in file order. Container entries follow them.
      assertEquals(listOf("bridge", "host", "none", "service:web", "service:worker", "service:broken"), lookups.take(6))
      assertTrue("container:$container" in lookups, lookups.toString())
    }
    finally {
      // Forced removal runs even when completion throws.
      docker("rm", "-f", container)
    }
  }

  @Test
  fun `invalid image references are reported, valid ones resolve against the engine`() {
    val file = open("docker-compose.yml")
    // Problems without fixes are keyed by element text: the mixed-case reference and the quoted
    // reference that contains a space.
    val problems = inspectComposeFile(file).filter { it.fixes.isEmpty() }.associate { it.psiElement.text to it.descriptionTemplate }
    assertEquals(mapOf("Busybox:Latest" to "Invalid image reference format", "\"busybox latest\"" to "Image reference should be a single word"), problems)
    val references = imageReferences(file).associateBy { it.element.text }
    // For "busybox latest", the reference range covers only the part before the space, inside the
    // quotes.
    assertEquals("busybox", references.getValue("\"busybox latest\"").let { it.rangeInElement.substring(it.element.text) })
    // Resolution goes against the engine's local images, so busybox:latest must be present there.
    // The invalid reference resolves to null.
    assertTrue(references.getValue("busybox:latest").resolve()!!.text.contains("busybox:latest"))
    assertNull(references.getValue("Busybox:Latest").resolve())
    // an image of a registry host, with or without a port, is valid
    val tags = listOf("127.0.0.1:5000/team/app:1.0", "127.0.0.1:5000/app:1", "localhost:5000/x:1", "registry.local/app:2", "busybox@sha256:" + "a".repeat(64),
                      "registry.local/App:2", "busybox:", "busybox@", "app/", "bad_-name", ":1.0")
    // Read in order: a registry host with a port, localhost, a dotted host and a 64-character hex
    // digest all pass. Uppercase in the path, an empty tag or digest, a trailing slash, a _-
    // separator run and a missing name all fail.
    assertEquals(listOf(true, true, true, true, true, false, false, false, false, false, false), tags.map(::isValidRepoTag))
  }

  @Test
  fun `a malformed file gives an error element and no schema, problems or markers`() {
    val file = open("malformed-compose.yml")
    // The whole malformed text becomes one error element, leaving no YAML document and so no
    // schema root. Inspection and run markers are both expected to come back empty.
    assertTrue(file.children.single() is PsiErrorElement)
    assertTrue(file.documents.isEmpty())
    assertTrue(inspectComposeFile(file).isEmpty())
    assertTrue(runMarkers(file).isEmpty())
  }

  @Test
  fun `run markers by service status, the refresher, the sync action`() {
    val file = open("docker-compose.yml")
    val container = "compose-web-${ProcessHandle.current().pid()}"
    // The compose project and service labels make the engine report this container as service web
    // of compose-demo. The web marker is therefore expected to show the restart icon.
    docker("run", "-d", "--name", container, "--label", "com.docker.compose.project=compose-demo", "--label", "com.docker.compose.service=web",
           "busybox:latest", "sleep", "60")
    val markers = try {
      // Markers are collected while the container still exists. Each marked element's text maps to
      // its icon, the tooltip computed for that element, and its action texts.
      runMarkers(file).associate { (element, info) -> element.text to Triple(info.icon, info.tooltipProvider!!(element), info.actions.map { it.templateText }) }
    }
    finally {
      docker("rm", "-f", container)
    }
    // The services key gets a marker, plus one for each service, broken included.
    assertEquals(setOf("services", "web", "worker", "broken"), markers.keys)
    assertEquals(Triple(AllIcons.RunConfigurations.TestState.Run_run, "Run all services",
                        listOf("Run 'docker compose up'", "Stop all services", "Run 'docker compose down'")), markers["services"])
    assertEquals(Triple(AllIcons.Actions.Restart, "Restart service 'web'", listOf("Run 'web'", "Restart 'web'", "Stop 'web'")), markers["web"])
    // worker has no container, so it gets the plain run icon. Only its icon and tooltip are
    // compared.
    assertEquals(AllIcons.RunConfigurations.TestState.Run to "Run service 'worker'", markers.getValue("worker").let { it.first to it.second })

    // The listener is added before connecting, so the restart caused by the connection cannot be
    // missed. The deferred completes on the first call.
    val restarted = CompletableDeferred<PsiFile>()
    DaemonCodeAnalyzer.getInstance(file.project).restartListeners += { restarted.complete(it) }
    runBlocking {
      // Connecting a runtime over a temporary agent connection is expected to restart analysis of
      // the open compose file. The wait is capped at 10 seconds.
      DockerUtils.onTemporaryAgentConnection(DockerUtils.getDockerLocalServer()!!.configuration) { DockerServerRuntime(this).connected() }
      assertEquals(file.name, withTimeout(10_000) { restarted.await() }.name)
    }

    val action = SyncComposeFileWithServiceView()
    // The data context answers only PSI_FILE. Each event gets a fresh clone of the presentation,
    // so one update's text and visibility do not carry over to the next event.
    fun event(psiFile: PsiFile) = AnActionEvent({ if (it == CommonDataKeys.PSI_FILE.name) psiFile else null }, action.templatePresentation.clone())
    val synchronized = ComposeFilesSynchronizedWithServiceView.getInstance()
    // Round one shows the synchronize text and adds the file to the synchronized set. Round two
    // shows the stop text and removes it. Each round depends on the state the previous round left.
    for (expected in listOf(true, false)) {
      val e = event(file).also(action::update)
      assertEquals(if (expected) "Synchronize with Services View" else "Stop Synchronizing with Services View", e.presentation.text)
      action.actionPerformed(e)
      assertEquals(expected, file.virtualFile in synchronized.getFiles())
    }
    // A plain YAML file with no compose content, for which the action must hide itself. The
    // finally block deletes it.
    val other = Files.createTempFile("compose", ".yaml").also { Files.writeString(it, "key: value\n") }
    try {
      assertFalse(event(openComposeFile(other)).also(action::update).presentation.isVisible)
    }
    finally {
      Files.delete(other)
    }
  }
}
