package com.intellij.docker.example

import circlet.platform.api.Ref
import circlet.platform.client.resolve
import circlet.rd.api.Rd_Workspace
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.spaceport.gateway.connection.SpaceAuthWithCode
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv.SpaceportCreateDevEnvComponentFactory
import com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv.SpaceportCreateDevEnvVmImpl
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.LifetimeSource
import runtime.reactive.LoadingValue
import runtime.reactive.awaitFirst
import runtime.reactive.awaitLoaded
import standin.hosted.HostedServiceStandIn
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import java.awt.Robot
import java.awt.Window
import java.io.File
import javax.imageio.ImageIO
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.text.JTextComponent
import kotlin.time.Duration.Companion.milliseconds

/**
 * `hosted create`: the create-environment page in a window, signed in to the stand-in. A personal parameter is added
 * through the parameter dialog, the form filled from what the page offers (the first template, a name, its repository's
 * default branch, warm-up, the user's parameters) and created; then the first template with several repositories (else
 * the first) with a branch override the server refuses, whose error is shown. Screenshots go to target/.
 */
suspend fun createEnvironmentExample(server: HostedServiceStandIn) {
  val space = SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext)
  val lifetime = LifetimeSource()
  // This is a var because the page's callback reads the variable when it fires, so after the
  // reassignment below it completes the new deferred.
  var created = CompletableDeferred<Ref<Rd_Workspace>?>()
  val vm = withContext(Dispatchers.Swing) { SpaceportCreateDevEnvVmImpl(lifetime, space) }
  val frame = withContext(Dispatchers.Swing) {
    val page = SpaceportCreateDevEnvComponentFactory(lifetime, { created.complete(it) }, SpaceportGatewayContext, vm).createComponent()
    JFrame("New dev environment").apply { contentPane = page; size = Dimension(1000, 760); isVisible = true }
  }
  // first() below throws if the server offers no template.
  val templates = vm.common.availableTemplates.awaitLoaded()
  withContext(Dispatchers.Swing) { vm.common.templateRef.value = templates.first() }
  // The selectors must be loaded before the user's parameters are read.
  vm.parameterSelectors.selectors.awaitFirst(lifetime) { it is LoadingValue.Loaded }
  val owned = (vm.userParametersVm.parameters.awaitFirst(lifetime) { it is LoadingValue.Loaded } as LoadingValue.Loaded).value.map { it.key }
  // The key is the first of npm-token, npm-token-2 … npm-token-99 that the user does not already
  // own. For example, owning [npm-token] gives npm-token-2. If all are taken, first throws.
  val newKey = (listOf("npm-token") + (2..99).map { "npm-token-$it" }).first { it !in owned }

  // invokeLater queues the call and returns at once, so this coroutine can poll for the dialog
  // even if the call blocks until the dialog closes.
  javax.swing.SwingUtilities.invokeLater { vm.openPersonalParameters() }
  val dialog = awaitWindow { it is JDialog && it.isShowing }
  withContext(Dispatchers.Swing) {
    // The first two text fields, in depth-first order, are taken as key and value. Fewer than two
    // throws.
    val (key, value) = components<JTextComponent>(dialog)
    key.text = newKey
    value.text = "token-value"
  }
  screenshot("hosted-create-parameter")
  withContext(Dispatchers.Swing) {
    // The button is matched by its bundle text, so the lookup follows the page's localisation.
    components<AbstractButton>(dialog).first { it.text == SpaceportGatewayBundle.message("label.dev.env.personal.parameters.new.action") }.doClick()
  }
  // The dialog's result is confirmed by waiting until the new key appears among the user's
  // parameters.
  val parameters = (vm.userParametersVm.parameters.awaitFirst(lifetime) {
    it is LoadingValue.Loaded && it.value.any { p -> p.key == newKey }
  } as LoadingValue.Loaded).value
  println("personal parameters after the dialog: ${parameters.map { it.key }}")

  selectParameters(vm, lifetime, newKey)
  withContext(Dispatchers.Swing) {
    vm.common.envName.value = "${templates.first().resolve().name} from the page"
    // The branch is the default branch of the template's first repository connection, or empty
    // when it has none.
    vm.common.branch.value = templates.first().resolve().repoConnections.first().defaultBranch.orEmpty()
  }
  // Creation waits for warm-up to load. The half-second delay gives the page time before the
  // screenshot.
  vm.common.warmup.awaitFirst(lifetime) { it is LoadingValue.Loaded }
  delay(500.milliseconds)
  screenshot("hosted-create-form")
  clickCreate(frame)
  // A null result from the page fails here through !!.
  val env = created.await()!!
  println("created on the server: ${env.resolve()}")

  // A fresh deferred keeps the second attempt from reusing the first result.
  created = CompletableDeferred()
  // The fallback to the first template covers servers with no multi-repository template.
  val several = templates.firstOrNull { it.resolve().repositories.size > 1 } ?: templates.first()
  // The message count is taken before clicking, so the loop below waits for one new message.
  val shown = MessagesService.getInstance().shown.size
  withContext(Dispatchers.Swing) {
    vm.common.templateRef.value = several
    vm.common.envName.value = "${several.resolve().name} with a branch override"
  }
  selectParameters(vm, lifetime, newKey)
  withContext(Dispatchers.Swing) {
    vm.common.repoBranchOverrideVm.addNewOverride()
    // single() requires exactly one override, namely the one just added.
    vm.common.repoBranchOverrideVm.overrides.value.single().branch.value = "no-such-branch"
  }
  delay(500.milliseconds)
  screenshot("hosted-create-overrides")
  clickCreate(frame)
  // The loop polls every 100 ms with no timeout until a new message is shown.
  while (MessagesService.getInstance().shown.size == shown) delay(100.milliseconds)
  delay(500.milliseconds)
  screenshot("hosted-create-refused")
  println("refused: ${MessagesService.getInstance().shown.last()}")
  // The list comes straight from the server API, not from the page.
  val listed = space.client.api.call("rd-personal-workspaces/list", JsonObject(emptyMap())).jsonArray
  println("the user's environments on the server: ${listed.map { it.jsonObject["name"]?.jsonPrimitive?.content }}")
  // Disposal runs on Swing, and the lifetime ends only after it.
  withContext(Dispatchers.Swing) { Window.getWindows().forEach { it.dispose() } }
  lifetime.terminate()
}

/** Each parameter the template maps set to one the page offers (the n-th to the user's n-th), once [key] is offered. */
private suspend fun selectParameters(vm: SpaceportCreateDevEnvVmImpl, lifetime: Lifetime, key: String) {
  // The wait ends only when every selector offers the new key.
  val selectors = (vm.parameterSelectors.selectors.awaitFirst(lifetime) {
    it is LoadingValue.Loaded && it.value.all { s -> s.userParameters.any { p -> p.key == key } }
  } as LoadingValue.Loaded).value
  // The index is capped at the last offered parameter. For example, with three selectors and two
  // parameters, the selectors get parameters 0, 1 and 1.
  withContext(Dispatchers.Swing) { selectors.forEachIndexed { i, s -> s.selected.value = s.userParameters[minOf(i, s.userParameters.lastIndex)] } }
}

/**
 * The button is found by its bundle text and clicked on the Swing thread.
 */
private suspend fun clickCreate(frame: JFrame) = withContext(Dispatchers.Swing) {
  components<AbstractButton>(frame).first { it.text == SpaceportGatewayBundle.message("button.new.dev.env") }.doClick()
}

/** The components of type [T] under [root], depth first. */
internal inline fun <reified T : Component> components(root: Container): List<T> = allComponents(root).filterIsInstance<T>()

/**
 * Pre-order: each component is listed before its own children, recursively.
 */
internal fun allComponents(root: Container): List<Component> =
  root.components.flatMap { listOf(it) + ((it as? Container)?.let(::allComponents) ?: emptyList()) }

/**
 * Polls every 100 ms with no timeout until a window matches.
 */
private suspend fun awaitWindow(predicate: (Window) -> Boolean): Window {
  while (true) {
    Window.getWindows().firstOrNull(predicate)?.let { return it }
    delay(100.milliseconds)
  }
}

/** The screen as target/<name>.png. */
private fun screenshot(name: String) {
  // The whole default screen is captured, not just the frame.
  val bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration.bounds
  ImageIO.write(Robot().createScreenCapture(Rectangle(bounds)), "png", File("target/$name.png"))
  println("screenshot: target/$name.png")
}
