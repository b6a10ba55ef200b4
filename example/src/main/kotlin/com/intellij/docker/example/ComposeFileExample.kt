/*
 * composeFile walks one compose file through the host helpers in a fixed order: it prints syntax
 * errors and the meta-model's schema, inspects the file and applies its quick fixes, then prints
 * completion, image references and run markers, and finally runs the marker refresher, the sync
 * action and the Testcontainers contributor. Every step works on the same YAMLFile and its
 * project, which openComposeFile creates. The fixes edit that PSI in place, so everything after
 * them reads the fixed text.
 */
package com.intellij.docker.example

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.docker.compose.ComposeFilesSynchronizedWithServiceView
import com.intellij.docker.composeFile.ComposeFileRunLineMarkerProvider
import com.intellij.docker.composeFile.actions.SyncComposeFileWithServiceView
import com.intellij.docker.composeFile.model.ComposeFileModel
import com.intellij.docker.java.testcontainers.DockerTestContainersReferenceContributor
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.jetbrains.uast.UastCallKind
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import com.intellij.psi.util.PsiTreeUtil
import java.nio.file.Path

/**
 * `compose-file <docker-compose.yml>`: the compose file's schema, problems (the quick fixes applied),
 * `network_mode` completion, image references, run markers, the sync action; then the references
 * the Testcontainers contributor gives string literals of Java calls.
 */
fun composeFile(args: List<String>) {
  // single() throws unless exactly one argument is given.
  val file = openComposeFile(Path.of(args.single()))
  // Only the file's direct children are checked, and only the first line of each error description
  // is printed.
  file.children.filterIsInstance<PsiErrorElement>().forEach { println("syntax error at ${position(it)}: ${it.errorDescription.lines().first()}") }
  // The schema is read from the first YAML document only. A file with no document skips the schema
  // block.
  val document = file.documents.firstOrNull()
  if (document != null) {
    // A null version is printed as the Compose Specification; the meta-model root is still taken
    // from the document.
    val version = ComposeFileModel.extractVersion(document)
    val model = ComposeFileModel.metaModel.getRoot(document).defaultType as YamlMetaClass
    println("schema for version ${version ?: "(none: the Compose Specification)"}")
    println("  top-level keys: ${model.fields.joinToString { it.name }}")
    // The per-service schema is the type of the "any" feature under "services", which is the key
    // that stands for any service name.
    val service = model.findFeatureByName("services")?.defaultType?.findFeatureByName("any")?.defaultType as YamlMetaClass
    println("  service keys: ${service.fields.joinToString { it.name }}")
  }

  val problems = inspectComposeFile(file)
  problems.forEach { println("problem at ${position(it.psiElement)} '${it.psiElement.text}': ${it.descriptionTemplate}${it.fixes.joinToString("") { fix -> " [fix: ${fix.name}]" }}") }
  // Fixes are applied from the last problem in the file to the first, so an edit never shifts the
  // start offset of a problem still waiting. For example, with problems at offsets 40 and 120, the
  // one at 120 is fixed first and offset 40 stays valid.
  problems.filter { it.fixes.isNotEmpty() }.sortedByDescending { it.psiElement.textRange.startOffset }.forEach { problem ->
    val line = position(problem.psiElement).substringBefore(':').toInt()
    problem.fixes.forEach { it.applyFix(file.project, problem) }
    // file.text already holds the edit, so the same line number shows the fixed line.
    println("after '${problem.fixes.first().name}', line $line: ${file.text.lines()[line - 1]}")
  }

  // Only keys named network_mode are completed. Their value is cast to a scalar.
  PsiTreeUtil.collectElementsOfType(file, YAMLKeyValue::class.java).filter { it.keyText == "network_mode" }.forEach { networkMode ->
    println("network_mode lookups at ${position(networkMode)}: ${completeValue(networkMode.value as YAMLScalar).joinToString { it.lookupString }}")
  }
  // resolve() yields null when the engine has no such image.
  imageReferences(file).forEach { reference ->
    val image = reference.resolve()?.text ?: "no such image on the engine"
    println("image '${reference.element.text}': reference ${reference.rangeInElement} '${reference.rangeInElement.substring(reference.element.text)}' -> $image")
  }

  // Each marker's tooltip is computed for its own element.
  runMarkers(file).forEach { (element, info) ->
    println("run marker on '${element.text}' at ${position(element)}: icon ${info.icon}, tooltip '${info.tooltipProvider?.invoke(element)}'")
    println("  actions: ${info.actions.joinToString { it.templateText ?: "" }}")
  }
  // The refresher check runs after runMarkers has asked for service markers.
  refreshOnDockerEvents(file)
  toggleSync(file)
  testcontainersReferences(file.project)
}

/**
 * The run markers' refresher, following a server runtime's events: the open compose file's highlighting restarts.
 * The project starts it with the first service marker, so a file without one has none.
 */
private fun refreshOnDockerEvents(file: YAMLFile) = runBlocking {
  // The refresher is looked up with getServiceIfCreated, so the check does not create it.
  val project = file.project
  if (project.getServiceIfCreated(ComposeFileRunLineMarkerProvider.Refresher::class.java) == null) {
    return@runBlocking println("no run markers' refresher runs for ${file.name}: it has no service marker")
  }
  // Without a local Docker server this step is skipped silently.
  val server = DockerUtils.getDockerLocalServer() ?: return@runBlocking
  val restarted = CompletableDeferred<PsiFile>()
  // The listener is added before the runtime connects, so a restart triggered by connected() is
  // not missed.
  DaemonCodeAnalyzer.getInstance(project).restartListeners += { restarted.complete(it) }
  DockerUtils.onTemporaryAgentConnection(server.configuration) {
    val runtime = DockerServerRuntime(this)
    runtime.connected()
    // The wait for a restart gives up after 10 seconds with a timeout exception.
    println("server runtime connected: highlighting restarted for ${withTimeout(10_000) { restarted.await() }.name}")
    runtime.disconnected()
  }
}

/**
 * Runs the sync action twice, printing the synchronized files after each run, so the output shows
 * what a second run changes.
 */
private fun toggleSync(file: YAMLFile) {
  val action = SyncComposeFileWithServiceView()
  repeat(2) {
    // The data context answers only the PSI_FILE key, with the file; every other key gets null.
    // The template presentation is cloned so the action's template is not changed.
    val event = AnActionEvent({ if (it == CommonDataKeys.PSI_FILE.name) file else null }, action.templatePresentation.clone())
    // update runs before actionPerformed, so the presentation text and icon printed come from
    // update.
    action.update(event)
    action.actionPerformed(event)
    println("sync action '${event.presentation.text}' (${event.presentation.icon}) performed: synchronized ${ComposeFilesSynchronizedWithServiceView.getInstance().getFiles()}")
  }
}

private fun testcontainersReferences(project: Project) {
  // The registrar starts empty and only gets the contributor's providers.
  val registrar = PsiReferenceRegistrar()
  DockerTestContainersReferenceContributor().registerReferenceProviders(registrar)
  // The GenericContainer call carries two literals, and the last call is on java.lang.String, a
  // class outside Testcontainers.
  val calls = listOf(
    JavaCall(project, UastCallKind.METHOD_CALL, "org.testcontainers.utility.DockerImageName", "parse", listOf("busybox:latest")),
    JavaCall(project, UastCallKind.CONSTRUCTOR_CALL, "org.testcontainers.containers.PostgreSQLContainer", "PostgreSQLContainer", listOf("postgres:16-alpine")),
    JavaCall(project, UastCallKind.CONSTRUCTOR_CALL, "org.testcontainers.vault.VaultContainer", "VaultContainer", listOf("hashicorp/vault:1.13")),
    JavaCall(project, UastCallKind.CONSTRUCTOR_CALL, "org.testcontainers.containers.GenericContainer", "GenericContainer", listOf("redis:7", "extra")),
    JavaCall(project, UastCallKind.METHOD_CALL, "java.lang.String", "valueOf", listOf("busybox:latest")),
  )
  for (call in calls) {
    // References are looked up on each literal's PSI, argument by argument.
    val references = call.valueArguments.flatMap { registrar.getReferencesByElement(it).toList() }
    // A call with no references at all prints "no reference".
    println("$call: " + references.joinToString { reference ->
      "reference ${reference.rangeInElement} '${reference.rangeInElement.substring(reference.element.text)}' -> ${reference.resolve()?.text ?: "no such image on the engine"}"
    }.ifEmpty { "no reference" })
  }
}
