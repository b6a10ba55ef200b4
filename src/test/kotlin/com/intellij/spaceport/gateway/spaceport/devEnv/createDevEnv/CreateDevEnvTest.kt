/*
 * Exercises the create-dev-environment view model and its page against a HostedServiceStandIn.
 * filledForm picks the dc-backend template and checks that creation stays disabled until its one
 * required personal parameter is set. It then fills that parameter, the single warm-up, a name and
 * a branch. form calls createDevEnv and pairs the view model with its result, which is either
 * Created or an Error carrying the server's status and message. The tests check the environment
 * the server stored, the remembered template, a personal parameter added through the dialog view
 * model, and how the page shows a refused creation.
 */
package com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv

import com.intellij.spaceport.gateway.connection.SpaceAuthWithCode
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.gateway.spaceport.SpaceportSettings
import com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv.SpaceportCreateDevEnvVm.CreateWorkspaceResult
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import libraries.coroutines.extra.LifetimeSource
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import circlet.rd.spaceport.devenv.PersonalParametersCreationDialogVm
import com.intellij.docker.example.components
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import kotlinx.coroutines.delay
import java.awt.GraphicsEnvironment
import javax.swing.AbstractButton
import javax.swing.SwingUtilities
import runtime.reactive.LoadingValue
import runtime.reactive.awaitFirst
import runtime.reactive.awaitLoaded
import standin.hosted.HostedServiceStandIn
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds

/** Creating a dev environment from a dev configuration against the hosted-service stand-in. */
class CreateDevEnvTest {
  private val server = HostedServiceStandIn(Path.of("example/hosted-environments.json"))
  private val lifetime = LifetimeSource()
  private val space = runBlocking { SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext) }

  @AfterEach
  fun stop() {
    lifetime.terminate()
    SpaceportGatewayContext.connectionService().signOut()
    server.close()
  }

  /**
   * Blocks until the server answers the creation. The branch decides the outcome: no-such-branch
   * is refused.
   */
  private fun form(branch: String) = filledForm(branch).let { vm -> vm to runBlocking { vm.createDevEnv() } }

  private fun filledForm(branch: String) = runBlocking {
    withTimeout(10.seconds) {
      val vm = SpaceportCreateDevEnvVmImpl(lifetime, space)
      // awaitLoaded suspends until the template list has loaded; first throws if dc-backend is
      // missing.
      val template = vm.common.availableTemplates.awaitLoaded().first { it.id == "dc-backend" }
      vm.common.templateRef.value = template
      assertTrue(vm.devEnvCreationDisabled.value, "a required personal parameter is not chosen")
      val selectors = (vm.parameterSelectors.selectors.awaitFirst(lifetime) { it is LoadingValue.Loaded } as LoadingValue.Loaded).value
      // The template maps two parameters and only the first is required. Selecting the one user
      // parameter offered for it is enough to enable creation, while the second stays unset.
      assertEquals(listOf(true, false), selectors.map { it.mapping.required })
      selectors.first().selected.value = selectors.first().userParameters.single()
      assertEquals(false, vm.devEnvCreationDisabled.value)
      // single fails unless the server offers exactly one warm-up.
      vm.common.warmupRef.value = vm.common.availableWarmups.awaitLoaded().single()
      vm.common.envName.value = "New backend"
      vm.common.branch.value = branch
      vm
    }
  }

  @Test
  fun `template, name, branch, warm-up and personal parameter make a new environment on the server`() {
    val (vm, result) = form("payments")
    val created = (result as CreateWorkspaceResult.Created).devEnv
    val env = server.environment(created.id)!!
    // The server stores the name, the branch and the warm-up wu-1 chosen in filledForm, and it
    // reports the new environment as Activating.
    assertEquals(listOf("New backend", "payments", "wu-1", "Activating"), listOf("name", "branch", "warmupId", "state").map { env[it].toString().trim('"') })
    // The chosen template is kept in settings for the next form.
    assertEquals("dc-backend", SpaceportSettings.getInstance().newDevEnvStorage.template)
    assertEquals(false, vm.devEnvCreationInProgress.value)
  }

  @Test
  fun `the parameter dialog's view model creates a personal parameter that the parameter selectors then offer`() {
    val vm = filledForm("main")
    val dialogVm: PersonalParametersCreationDialogVm = vm.userParametersVm
    dialogVm.newParameterKey.value = "npm-token"
    dialogVm.newParameterValue.value = "token-value"
    // createParameter is awaited first, then the selectors are watched until the first one offers
    // two user parameters.
    runBlocking { withTimeout(10.seconds) { dialogVm.createParameter() } }
    val selectors = runBlocking {
      withTimeout(10.seconds) { vm.parameterSelectors.selectors.awaitFirst(lifetime) { it is LoadingValue.Loaded && it.value.first().userParameters.size == 2 } }
    }
    // The wait counts the first selector, while this assertion reads the last one, which must list
    // github-token and then npm-token.
    assertEquals(listOf("github-token", "npm-token"), (selectors as LoadingValue.Loaded).value.last().userParameters.map { it.key })
  }

  @Test
  fun `a creation the server refuses is shown by the page as the server's error, and the page stays`() {
    // Runs only headless, where MessagesService records messages in shown rather than opening a
    // modal dialog that would block the test.
    assumeTrue(GraphicsEnvironment.isHeadless(), "the error dialog is modal on a display")
    val vm = filledForm("no-such-branch")
    val finished = mutableListOf<Any?>()
    val shown = MessagesService.getInstance().shown.apply { clear() }
    // The page is built and its button clicked on the Swing event thread. The creation finishes
    // later, so the test then polls shown.
    SwingUtilities.invokeAndWait {
      val page = SpaceportCreateDevEnvComponentFactory(lifetime, { finished += it }, SpaceportGatewayContext, vm).createComponent()
      components<AbstractButton>(page).first { it.text == SpaceportGatewayBundle.message("button.new.dev.env") }.doClick()
    }
    runBlocking { withTimeout(10.seconds) { while (shown.isEmpty()) delay(50) } }
    assertEquals("Cannot Create Dev Environment: Branch no-such-branch not found in repository shop-backend",
                 shown.single().let { "${it.title}: ${it.message}" })
    // The finish callback never runs for a refused creation, so the page stays open.
    assertEquals(emptyList<Any?>(), finished)
  }

  @Test
  fun `a creation the server refuses comes back as its error`() {
    // The same refusal through the view model alone: the Error result carries HTTP 400 and the
    // server's message naming the branch and repository.
    val error = (form("no-such-branch").second as CreateWorkspaceResult.Error).error
    assertEquals(400, error.status)
    assertTrue("Branch no-such-branch not found in repository shop-backend" in error.message!!)
  }
}
