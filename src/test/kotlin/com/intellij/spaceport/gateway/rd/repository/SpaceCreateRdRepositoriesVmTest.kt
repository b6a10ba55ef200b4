/*
 * Checks the repository view model and selector built on the signed-in session. The view model
 * pages repositories of all projects or of one project, marks each with the server's permission
 * answer, and derives from the selected repository whether a dev environment may be created. The
 * second test wraps the view model in a UI DSL panel, checks its validation messages, and checks
 * that each choice is stored in PropertiesComponent. Each test gets its own server, lifetime and
 * session, which stop tears down in that order.
 */
package com.intellij.spaceport.gateway.rd.repository

import circlet.client.api.PR_Project
import circlet.platform.api.Ref
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.ui.ComboBox
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.ui.dsl.builder.panel
import com.intellij.spaceport.gateway.connection.SpaceAuthWithCode
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import libraries.coroutines.extra.LifetimeSource
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import runtime.reactive.awaitFirst
import runtime.reactive.mutableProperty
import runtime.ui
import standin.hosted.HostedServiceStandIn
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds

/**
 * The repository selector and its view model against the hosted-service stand-in (example/hosted-environments.json, where
 * the signed-in user may not read the Documentation project's repositories).
 */
class SpaceCreateRdRepositoriesVmTest {
  private val server = HostedServiceStandIn(Path.of("example/hosted-environments.json"))
  private val lifetime = LifetimeSource()
  private val space = runBlocking { SpaceAuthWithCode.authorize(server.url, server.issueOneTimeCode(), SpaceportGatewayContext) }

  @Test
  fun `the repositories of all projects or of one, the only one selected, the permission checked on the server`(): Unit =
    runBlocking(ui) {
      withTimeout(30.seconds) {
        // Null means all projects; the test later sets one project to narrow the list.
        val project = mutableProperty<Ref<PR_Project>?>(null)
        val vm = SpaceCreateRdRepositoriesVmImpl(lifetime, space, project, null)
        // more() loads the next page. elements holds the pages loaded so far, which are flattened
        // here into one list.
        vm.repositories.value.more()
        val all = vm.repositories.value.elements.value.flatten()
        // The permission flag comes from the server's check for each repository's project, so
        // handbook comes back false.
        assertEquals(listOf("shop-backend" to true, "shop-frontend" to true, "handbook" to false), all.map { it.name to it.hasPermission })
        assertEquals(null, vm.selectedRepository.value)
        // With nothing selected, creation counts as permitted; only a selected repository without
        // permission turns the flag off.
        assertEquals(true, vm.hasPermissionsToCreateDevEnv.value)

        // Narrowing to handbook's project leaves it the only repository, which is then selected
        // without any user action.
        project.value = all.last().project
        vm.repositories.value.more()
        vm.selectedRepository.awaitFirst(lifetime) { it?.name == "handbook" }
        vm.hasPermissionsToCreateDevEnv.awaitFirst(lifetime) { !it }
        // Selecting a repository of another project by hand brings the permission back.
        vm.selectedRepository.value = all.first()
        vm.hasPermissionsToCreateDevEnv.awaitFirst(lifetime) { it }
      }
    }

  @Test
  fun `the selector preselects the last repository chosen, stores each choice, refuses no repository and no permission`(): Unit =
    runBlocking(ui) {
      withTimeout(30.seconds) {
        val properties = PropertiesComponent.getInstance()
        // Seeds the stored last choice before the view model exists, so the selector can preselect
        // it.
        properties.setValue("gateway.space.plugin.last.repository", "shop-frontend")
        val vm = SpaceCreateRdRepositoriesVmImpl(lifetime, space, mutableProperty(null), null)
        lateinit var combo: ComboBox<SpaceProjectRepository>
        val dialog = panel { row { combo = repositoriesSelector(lifetime, vm).component } }
        // Validation runs before the preselection arrives, so at first only the empty-repository
        // message shows.
        assertEquals(listOf(SpaceportGatewayBundle.message("dialog.message.repository.cannot.be.empty")), dialog.validateAll().map { it.message })

        vm.selectedRepository.awaitFirst(lifetime) { it?.name == "shop-frontend" }
        assertEquals(emptyList<Any>(), dialog.validateAll())
        // Choosing handbook in the combo stores it as the last repository at once. The permission
        // then turns off asynchronously, which validation reports as the other message.
        combo.selectedItem = (0 until combo.itemCount).map(combo::getItemAt).single { it.name == "handbook" }
        assertEquals("handbook", properties.getValue("gateway.space.plugin.last.repository"))
        vm.hasPermissionsToCreateDevEnv.awaitFirst(lifetime) { !it }
        assertEquals(listOf(SpaceportGatewayBundle.message("dialog.message.no.permissions.to.create.dev.env")), dialog.validateAll().map { it.message })
      }
    }

  @AfterEach
  fun stop() {
    lifetime.terminate()
    SpaceportGatewayContext.connectionService().signOut()
    server.close()
  }
}
