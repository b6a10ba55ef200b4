package com.intellij.docker.example

import circlet.platform.api.Ref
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
 * through the parameter dialog, the form filled (template, name, branch, warm-up, parameters) and created; then the
 * two-repository template with a branch override the server refuses, whose error is shown. Screenshots go to target/.
 */
suspend fun createEnvironmentExample(server: HostedServiceStandIn) {
  val space = SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext)
  val lifetime = LifetimeSource()
  var created = CompletableDeferred<Ref<Rd_Workspace>?>()
  val vm = withContext(Dispatchers.Swing) { SpaceportCreateDevEnvVmImpl(lifetime, space) }
  val frame = withContext(Dispatchers.Swing) {
    val page = SpaceportCreateDevEnvComponentFactory(lifetime, { created.complete(it) }, SpaceportGatewayContext, vm).createComponent()
    JFrame("New dev environment").apply { contentPane = page; size = Dimension(1000, 760); isVisible = true }
  }
  val templates = vm.common.availableTemplates.awaitLoaded()
  withContext(Dispatchers.Swing) { vm.common.templateRef.value = templates.first { it.id == "dc-backend" } }
  vm.parameterSelectors.selectors.awaitFirst(lifetime) { it is LoadingValue.Loaded }

  withContext(Dispatchers.Swing) { javax.swing.SwingUtilities.invokeLater { vm.openPersonalParameters() } }
  val dialog = awaitWindow { it is JDialog && it.isShowing }
  withContext(Dispatchers.Swing) {
    val (key, value) = components<JTextComponent>(dialog)
    key.text = "npm-token"
    value.text = "token-value"
  }
  screenshot("hosted-create-parameter")
  withContext(Dispatchers.Swing) {
    components<AbstractButton>(dialog).first { it.text == SpaceportGatewayBundle.message("label.dev.env.personal.parameters.new.action") }.doClick()
  }
  val selectors = (vm.parameterSelectors.selectors.awaitFirst(lifetime) {
    it is LoadingValue.Loaded && it.value.first().userParameters.size == 2
  } as LoadingValue.Loaded).value
  println("personal parameters after the dialog: ${selectors.first().userParameters.map { it.key }}")

  withContext(Dispatchers.Swing) {
    selectors[0].selected.value = selectors[0].userParameters.first { it.key == "github-token" }
    selectors[1].selected.value = selectors[1].userParameters.first { it.key == "npm-token" }
    vm.common.envName.value = "Backend from the page"
    vm.common.branch.value = "payments"
  }
  vm.common.warmup.awaitFirst(lifetime) { it is LoadingValue.Loaded }
  delay(500.milliseconds)
  screenshot("hosted-create-form")
  clickCreate(frame)
  val env = created.await()!!
  println("created on the server: ${server.environment(env.id)}")

  created = CompletableDeferred()
  val shown = MessagesService.getInstance().shown.size
  withContext(Dispatchers.Swing) {
    vm.common.templateRef.value = templates.first { it.id == "dc-shop" }
    vm.common.envName.value = "Whole shop"
    vm.common.repoBranchOverrideVm.addNewOverride()
    vm.common.repoBranchOverrideVm.overrides.value.single().branch.value = "no-such-branch"
  }
  delay(500.milliseconds)
  screenshot("hosted-create-overrides")
  clickCreate(frame)
  while (MessagesService.getInstance().shown.size == shown) delay(100.milliseconds)
  delay(500.milliseconds)
  screenshot("hosted-create-refused")
  println("refused: ${MessagesService.getInstance().shown.last()}")
  println("environments on the server: ${(1..9).mapNotNull { server.environment("env-$it")?.get("name") }}")
  withContext(Dispatchers.Swing) { Window.getWindows().forEach { it.dispose() } }
  lifetime.terminate()
}

private suspend fun clickCreate(frame: JFrame) = withContext(Dispatchers.Swing) {
  components<AbstractButton>(frame).first { it.text == SpaceportGatewayBundle.message("button.new.dev.env") }.doClick()
}

private inline fun <reified T : Component> components(root: Container): List<T> = allComponents(root).filterIsInstance<T>()

private fun allComponents(root: Container): List<Component> =
  root.components.flatMap { listOf(it) + ((it as? Container)?.let(::allComponents) ?: emptyList()) }

private suspend fun awaitWindow(predicate: (Window) -> Boolean): Window {
  while (true) {
    Window.getWindows().firstOrNull(predicate)?.let { return it }
    delay(100.milliseconds)
  }
}

/** The screen as target/<name>.png. */
private fun screenshot(name: String) {
  val bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration.bounds
  ImageIO.write(Robot().createScreenCapture(Rectangle(bounds)), "png", File("target/$name.png"))
  println("screenshot: target/$name.png")
}
