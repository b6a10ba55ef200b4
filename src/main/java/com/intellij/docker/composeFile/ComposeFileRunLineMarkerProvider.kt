/*
 * Adds gutter run markers to Compose file keys. There is one "all services" marker on the
 * top-level services group, and one marker per service whose icon and tooltip follow that
 * service's current Docker status. getInfo filters the element, resolves its meta type and builds
 * the marker through createInfo, passing a tooltip lambda and an action factory. Building a
 * service marker also requests the project-level Refresher. The Refresher turns Docker connect,
 * disconnect and event notifications from the application bus into a debounced flow that triggers
 * refreshing of open files.
 */
package com.intellij.docker.composeFile

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.DockerRunLineMarkerProviderBase
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.compose.DockerComposeServiceActions
import com.intellij.docker.composeFile.dsl.Markers
import com.intellij.docker.composeFile.i18n.DockerComposeBundle
import com.intellij.docker.composeFile.model.ComposeMetaTypeProvider
import com.intellij.docker.runtimes.ComposeServiceStatus
import com.intellij.docker.runtimes.DockerServerRuntime
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.icons.AllIcons
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.util.messages.MessageBusConnection
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLKeyValue

class ComposeFileRunLineMarkerProvider : DockerRunLineMarkerProviderBase(), DumbAware {

  override fun getInfo(psi: PsiElement): RunLineMarkerContributor.Info? {
    // Elements inside an injected-language fragment get no marker.
    if (InjectedLanguageManager.getInstance(psi.project).getInjectionHost(psi) != null) return null
    // Only the key token qualifies, not the whole key-value, so each key yields at most one
    // marker.
    if (psi.node?.elementType !== YAMLTokenTypes.SCALAR_KEY) return null
    val keyValue = psi.parent as? YAMLKeyValue ?: return null
    if (!ComposeFileUtil.isFromComposeFile(psi)) return null
    val metaAttr = ComposeMetaTypeProvider.getInstance().getKeyValueMetaType(keyValue)
    val metaType = metaAttr?.metaType
    if (metaType is Markers.TopLevelServicesGroup) {
      val icon = AllIcons.RunConfigurations.TestState.Run_run
      return createInfo(psi, icon, { _, _ ->
        DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.AllServicesLineMarkerInfo.tooltip")
      }, { virtualFile ->
        DockerComposeServiceActions.ForAllServices(defaultHelper(psi), virtualFile).createActions().toTypedArray()
      })
    }
    else if (metaType is Markers.SingleComposeService) {
      // Runs on every service marker computation, but getService returns the same project service
      // each time, so the listener is set up once per project.
      setupRefresher(psi)
      // A null status means no compose project name or no known status; that case uses the plain
      // Run icon and the "up" tooltip.
      val serviceStatus = getServiceStatus(keyValue, psi.project)
      val icon = if (serviceStatus == null) AllIcons.RunConfigurations.TestState.Run else
        getServiceActionIcon(serviceStatus)
      return createInfo(psi, icon, { _, _ ->
        val serviceName = keyValue.keyText
        // Only UP selects the restart text, while getServiceActionIcon also gives HEALTHY and
        // UNHEALTHY the restart icon.
        if (serviceStatus == ComposeServiceStatus.UP)
          DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.ServiceLineMarkerInfo.restart.tooltip", serviceName)
        else
          DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.ServiceLineMarkerInfo.up.tooltip", serviceName)
      }, { virtualFile ->
        DockerComposeServiceActions.ForSingleService(keyValue.keyText, defaultHelper(psi), virtualFile).createActions().toTypedArray()
      })
    }
    return null
  }

  @Service(Service.Level.PROJECT)
  internal class Refresher(project: Project, scope: CoroutineScope) : CheckedDisposable, DockerServerRuntime.DockerServerListener {
    /**
     * Docker server events are subscribed on the application bus, so this connection must be
     * disconnected in dispose.
     */
    private val myBusConnection: MessageBusConnection = ApplicationManager.getApplication().messageBus.connect()
    val myFileEditorManager: FileEditorManager
    val myPsiManager: PsiManager
    val myDaemonCodeAnalyzer: DaemonCodeAnalyzer
    /**
     * With replay 1 and DROP_OLDEST, tryEmit always succeeds and a burst collapses to one pending
     * signal. For example, ten events within 500 ms produce a single refresh after the quiet
     * period.
     */
    private val myFlow: MutableSharedFlow<Unit> = MutableSharedFlow(replay = 1, extraBufferCapacity = 0, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    init {
      myBusConnection.subscribe(DockerServerRuntime.EVENTS_TOPIC, this)
      myFileEditorManager = FileEditorManager.getInstance(project)
      myPsiManager = PsiManager.getInstance(project)
      myDaemonCodeAnalyzer = DaemonCodeAnalyzer.getInstance(project)
      // Docker events are debounced so line markers are refreshed at most once per 500 ms
      scope.launch {
        // takeWhile ends collection at the first emission after dispose, and collectLatest cancels
        // an unfinished refresh when a newer signal arrives.
        myFlow
          .takeWhile { !isDisposed }
          .debounce(500L)
          .collectLatest(ComposeFileRunLineMarkerProviderRefreshOpenFiles(this@Refresher))
      }
    }

    /**
     * Volatile because dispose and the flow's takeWhile check can run on different threads.
     */
    @Volatile
    private var myIsDisposed: Boolean = false

    override fun dispose() {
      myIsDisposed = true
      myBusConnection.disconnect()
    }

    override fun isDisposed(): Boolean = myIsDisposed

    /**
     * The three listener callbacks ignore their arguments and only schedule a refresh.
     */
    override fun onConnected(docker: DockerServerRuntime) {
      myFlow.tryEmit(Unit)
    }

    override fun onDockerEvent(docker: DockerServerRuntime, event: DockerEvent) {
      myFlow.tryEmit(Unit)
    }

    override fun onDisconnect(docker: DockerServerRuntime) {
      myFlow.tryEmit(Unit)
    }
  }

  companion object {

    // Requesting the service creates the refresher, which starts listening to Docker events
    private fun setupRefresher(psi: PsiElement) {
      val project = psi.project
      project.getService(Refresher::class.java)
    }

    /**
     * The status lookup needs both the service key text and the compose project name derived from
     * the file.
     */
    private fun getServiceStatus(service: YAMLKeyValue, project: Project): ComposeServiceStatus? {
      val serviceName = service.keyText
      val projectName = ComposeFileUtil.getComposeProjectName(service)
      if (projectName == null) return null
      return ComposeFileUtil.findFirstNotNullComposeStatus(project, projectName, serviceName)
    }

    /**
     * The when covers every status, so a new enum value must be mapped here. Running states get
     * Restart, stopped or container-less get Run, and ERROR gets the Yellow2 icon.
     */
    private fun getServiceActionIcon(status: ComposeServiceStatus): Icon {
      return when (status) {
        ComposeServiceStatus.UP, ComposeServiceStatus.HEALTHY, ComposeServiceStatus.UNHEALTHY -> AllIcons.Actions.Restart
        ComposeServiceStatus.STOPPED, ComposeServiceStatus.WITHOUT_CONTAINERS -> AllIcons.RunConfigurations.TestState.Run
        ComposeServiceStatus.ERROR -> AllIcons.RunConfigurations.TestState.Yellow2
      }
    }

    /**
     * Actions are built with the default Run executor.
     */
    private fun defaultHelper(psiElement: PsiElement): DockerRunConfigurationCreator {
      return DockerRunConfigurationCreator(psiElement.project, DefaultRunExecutor.getRunExecutorInstance())
    }
  }
}
