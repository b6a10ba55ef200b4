/*
 * Builds the Swing UI that lists dev environments and starts the creation of new ones. create
 * places a content component from SpaceGatewayRdContentComponentFactory in a gapless panel. Its
 * header comes from SpaceRdListContentComponentVm, and its body is a loading panel that, once
 * loading ends, shows a not-released notice, an empty state or the filtered list. The header
 * action runs createNewEnv, which shows the creation UI through uiContext and, once a dev
 * environment is created, launches NewDevEnvConnector for it. awaitForRdWorkspaceVmInList lets
 * callers wait for that new environment to appear in the list view models.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.client.api.TD_MemberProfile
import circlet.platform.api.Ref
import circlet.rd.api.Rd_Workspace
import circlet.workspaces.Workspace
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.rd.SpaceGatewayRdContentComponentFactory
import com.intellij.spaceport.gateway.rd.SpaceGatewayRdContentComponentVm
import com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv.SpaceportCreateDevEnvComponentFactory
import com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv.SpaceportCreateDevEnvVmImpl
import com.intellij.spaceport.ui.panel.SpaceComponentWrapper
import com.intellij.spaceport.utils.nestedDisposable
import com.intellij.util.concurrency.annotations.RequiresEdt
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed
import libraries.coroutines.extra.launch
import libraries.coroutines.extra.nested
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import runtime.reactive.LoadingValue
import runtime.reactive.Property
import runtime.reactive.SequentialLifetimes
import runtime.reactive.awaitTrue
import runtime.reactive.derived
import runtime.reactive.forEach
import runtime.reactive.property
import runtime.reactive.property.map
import runtime.reactive.view
import runtime.Ui
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Delegates AbstractSpaceGatewayContext to context, so members such as workspaceComponent(),
 * navigation and bundle() come from it.
 */
internal class SpaceGatewayRdManagingComponentFactory(context: AbstractSpaceGatewayContext) : AbstractSpaceGatewayContext by context {

  fun create(lt: Lifetime, rdListVm: SpaceGatewayRdListWithFiltersVm, uiContext: SpaceGatewayRdManagingUiContext): JComponent {
    val content = createContentComponent(lt, rdListVm, uiContext)
    val mainPanel = JPanel(null).apply {
      isOpaque = false
      // Zero gaps and insets together with fill() let the single content component occupy the
      // whole panel.
      layout = MigLayout(LC().gridGap("0", "0").insets("0", "0", "0", "0").fill())
    }
    mainPanel.add(content, CC().grow().push())
    return mainPanel
  }

  private fun createContentComponent(lt: Lifetime, rdListVm: SpaceGatewayRdListWithFiltersVm, uiContext: SpaceGatewayRdManagingUiContext): JComponent {
    return SpaceGatewayRdContentComponentFactory(context).create(lt,
                                                                 SpaceRdListContentComponentVm(lt, rdListVm.space, rdListVm, uiContext)) {
      // The list body is built under the lifetime the content factory hands to this lambda, not
      // under lt directly.
      createDevEnvListWithLoadingState(it.lifetime, rdListVm, uiContext)
    }
  }

  private fun createDevEnvListWithLoadingState(lt: Lifetime, rdListWithFiltersVm: SpaceGatewayRdListWithFiltersVm, uiContext: SpaceGatewayRdManagingUiContext): JComponent {
    val loadingPanel = DevEnvListLoadingPanel(this, BorderLayout(), nestedDisposable(lt))
    // While loading, the panel keeps its loading indicator; the list is added only when loading
    // turns false, and each such turn replaces the previous list component in CENTER and ends its lifetime.
    val listLifetimes = SequentialLifetimes(lt)
    var listComponent: JComponent? = null
    // The true branch leaves an already shown list in place, so a reload keeps the old list
    // visible until loading turns false again; stopLoading is only ever called from the false
    // branch.
    lt.forEach(rdListWithFiltersVm.rdListVm.isLoading) { loading ->
      when (loading) {
        false -> {
          // BorderLayout only remembers the last component per region, so without this remove the
          // old list would stay a child of the panel.
          listComponent?.let { loadingPanel.remove(it) }
          listComponent = createDevEnvListWithEmptyState(listLifetimes.next(), rdListWithFiltersVm, uiContext)
          loadingPanel.add(listComponent, BorderLayout.CENTER)
          loadingPanel.stopLoading()
        }
        true -> {
          // do nothing
        }
      }
      // Runs on both branches so the layout reflects every change of isLoading.
      loadingPanel.revalidate()
      loadingPanel.repaint()
    }
    return loadingPanel
  }

  private fun createDevEnvListWithEmptyState(lt: Lifetime, rdListWithFiltersVm: SpaceGatewayRdListWithFiltersVm, uiContext: SpaceGatewayRdManagingUiContext): JComponent {
    // Yields null unless rdReleased is Loaded, so only an explicit false shows the not-released
    // component; null and true both fall through to the list.
    val rdReleased = (rdListWithFiltersVm.rdListVm.rdReleased.value as? LoadingValue.Loaded<Boolean>)?.value
    if (rdReleased == false) {
      return SpaceGatewayRdListEmptyComponentFactory(context).createRdNotReleasedComponent(lt)
    }
    val wrapper = SpaceComponentWrapper()
    // Each isEmpty value is handled with its own contentLt, and the wrapper's content is swapped
    // between the empty state and the filtered list.
    rdListWithFiltersVm.rdListVm.isEmpty.view(lt) { contentLt, isEmpty ->
      val component = when (isEmpty) {
        true -> SpaceGatewayRdListEmptyComponentFactory(context).createEmptyComponent(contentLt, rdListWithFiltersVm.rdListVm, uiContext)
        false -> {
          SpaceGatewayRdListWithFilterFactory(context).create(contentLt, rdListWithFiltersVm, uiContext)
        }
      }
      wrapper.content = component
    }
    return wrapper
  }


  @RequiresEdt
  fun createNewEnv(lt: Lifetime, onFinish: (Ref<Rd_Workspace>?) -> Unit, uiContext: SpaceGatewayRdManagingUiContext) {
    // Requires a workspace to be set; a null value throws NullPointerException.
    val workspace = workspaceComponent().workspace.value!!
    val rdWorkspaceVm = SpaceportCreateDevEnvVmImpl(lt, workspace)
    val componentFactory = SpaceportCreateDevEnvComponentFactory(lt, onFinish, context, rdWorkspaceVm)
    val component = componentFactory.createComponent()
    uiContext.showCustomComponent(component)
  }

  /**
   * Builds the onFinish callback for the overload above, using a dialog lifetime nested in the
   * workspace lifetime.
   */
  @RequiresEdt
  fun createNewEnv(rdListVm: SpaceGatewayRdListVm, uiContext: SpaceGatewayRdManagingUiContext) {
    val workspace = workspaceComponent().workspace.value!!
    val dialogLt = workspace.lifetime.nested()
    createNewEnv(dialogLt, onFinish = onFinish@ { devEnvRef ->
      dialogLt.terminate()
      navigation.showMainGatewayConnectorScreen()
      // A null ref means nothing was created, so only the main screen is shown again.
      if (devEnvRef == null) return@onFinish
      // Runs on the Ui dispatcher under the list view model's lifetime, so the work stops when the
      // list goes away.
      rdListVm.lifetime.launch(Ui, block = NewDevEnvConnector(this, rdListVm, devEnvRef))
    }, uiContext)
  }


  // Waits up to 10 seconds for the given dev environment to appear in the list and returns its view model, if found.
  internal suspend fun awaitForRdWorkspaceVmInList(lt: Lifetime, rdListVm: SpaceGatewayRdListVm, devEnv: Ref<Rd_Workspace>): SpaceGatewayDevEnvComponentVm? {
    // Flattens the live project list into repository lists and then into workspace view models,
    // recomputing when any of those live lists changes.
    val workspaceVms = lt.derived {
      rdListVm.allPersonalWorkspacesInProjectVM.live.flatMap { projectVm ->
        projectVm.rdRepositoryDevEnvVmList.live.flatMap { repoDevEnvsVm ->
          repoDevEnvsVm.workspaceVms
        }
      }
    }
    var workspaceInList: SpaceGatewayDevEnvComponentVm? = null
    workspaceVms.awaitTrue(lt, 10000L) { vms ->
      workspaceInList = vms.firstOrNull { ws -> ws.devEnv.value.id == devEnv.id }
      workspaceInList != null
    }
    return workspaceInList
  }


  /**
   * Inner class so it can reach context and bundle() of the enclosing factory.
   */
  private inner class SpaceRdListContentComponentVm(override val lifetime: Lifetime,
                                                    private val space: Workspace,
                                                    rdListVm: SpaceGatewayRdListWithFiltersVm,
                                                    private val uiContext: SpaceGatewayRdManagingUiContext
  ) : SpaceGatewayRdContentComponentVm,
      Lifetimed {
    override val contentName = bundle().message("rd.list.header.text")

    override val serverUrl: String get() = space.server
    override val user: TD_MemberProfile get() = space.me.value
    /**
     * Example: if loading is false and the list is empty, the result is null and no action is
     * shown. If loading is true or the list is non-empty, the "create" action is offered.
     */
    override val additionalHeaderAction: Property<SpaceGatewayRdContentComponentVm.HeaderAction?> = map(lifetime, rdListVm.rdListVm.isLoading, rdListVm.rdListVm.isEmpty) { loading, empty ->
      if (empty && !loading) return@map null
      SpaceGatewayRdContentComponentVm.HeaderAction(bundle().message("rd.list.header.action.text")) {
        SpaceGatewayRdManagingComponentFactory(context).createNewEnv(rdListVm.rdListVm, uiContext)
      }
    }
    /**
     * Constant true; the list's own loading state is shown by the loading panel inside the content
     * instead.
     */
    override val isLoaded: Property<Boolean> = property(true)
  }
}
