/*
 * Builds the settings form for a Docker Compose run target and binds its Docker server, compose
 * files, service, project name and environment variables to the configuration. Changing the server
 * or the files reloads the service list, and changing the server, files or variables recomputes
 * the default project name. The list is loaded on a background task, or synchronously in unit-test
 * mode, and the result or error is applied on the UI thread. The
 * waitingForDockerComposeServiceName flag covers each load: the service renderer reads it, the
 * combo binding skips its reset while it is set, and load listeners run when it is cleared.
 * createPanel must run first because it assigns the lateinit fields that the rest of the class
 * reads.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.util.getEffectiveDockerComposeProjectName
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeConfigurationParserUtil
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider
import com.intellij.docker.deployment.ui.DockerComposePaths
import com.intellij.docker.deployment.ui.compose.DockerComposeFilesTextField
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.CollectionComboBoxModelWithPlaceholder
import com.intellij.docker.remote.DockerComposeServiceListCellRenderer
import com.intellij.docker.remote.run.target.configuration.DockerTargetConfigurable
import com.intellij.docker.remote.target.utils.addLanguageRow
import com.intellij.docker.utils.DockerUtils
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.getTargetType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.util.bindEmptyText
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.StatusPanel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import org.jetbrains.annotations.Nls
import java.io.IOException
import java.nio.file.Paths
import kotlin.reflect.KMutableProperty0

/**
 * The primaryLanguage argument is copied into a mutable property so that the optional language row
 * can change it after construction.
 */
class DockerComposeTargetConfigurable(
  private val project: Project,
  private val config: DockerComposeTargetEnvironmentConfiguration,
  primaryLanguage: LanguageRuntimeType<*>?,
) : BoundConfigurable(config.displayName, getTargetType(config).helpTopic) {
  companion object {
    private val LOG = logger<DockerComposeTargetConfigurable>()
    /**
     * validateProjectName removes the prefix this pattern matches and reports the first character
     * that is left. For "my_app.x" the match is "my_app", so '.' is reported. For "_abc" nothing
     * matches because the first character must be a letter or digit, so '_' is reported.
     */
    private val PROJECT_NAME_REGEX = Regex("^[a-z0-9][a-z0-9_-]*")
  }

  internal var primaryLanguage: LanguageRuntimeType<*>? = primaryLanguage

  /**
   * Holds the computed default project name. It is shown as the project-name field's placeholder
   * and written through projectNameEmptyTextField.
   */
  private val effectiveProjectNameProperty = AtomicProperty("")
  private lateinit var configurationFilesTextField: DockerComposeFilesTextField
  private lateinit var dockerComposeServiceNameComboBox: ComboBox<String>
  private lateinit var environmentVariablesTextField: EnvironmentVariablesTextFieldWithBrowseButton
  private lateinit var projectNameTextField: JBTextField

  private var projectNameEmptyTextField: String by effectiveProjectNameProperty

  /**
   * Holds the last service-loading error, and is reset to null at the start of each reload.
   */
  private var configurationError: String? = null

  private val statusPanel = StatusPanel()

  /**
   * When true, a loading error is still stored in configurationError but is not shown in the
   * status panel.
   */
  private var validationPhase: Boolean = false

  /**
   * These callbacks run each time a service load ends, whether it succeeded or failed.
   */
  private val myLoadServicesListeners = mutableListOf<() -> Unit>()

  internal fun addLoadServicesListener(listener: () -> Unit) {
    myLoadServicesListeners += listener
  }

  override fun createPanel(): DialogPanel {
    val dialogPanel = panel {
      // The language picker is offered only when no primary language was given and the
      // configuration has no resolved runtimes.
      if (primaryLanguage == null && config.runtimes.resolvedConfigs().isEmpty()) {
        addLanguageRow(MutableProperty({ primaryLanguage }, { primaryLanguage = it }))
      }
      row(DockerBundle.message("DockerComposeCredentialsEditor.server.text")) {
        with(DockerTargetConfigurable) {
          dockerServerComboBox(config::dockerServerName).applyToComponent {
            // A different server can report different services, so the list is reloaded along with
            // the default name.
            addChangeListener {
              updateServiceNameComboBox()
              updateProjectNameEmptyText()
            }
          }
        }
      }
      row(DockerBundle.message("DockerComposeCredentialsEditor.configuration.files.text")) {
        configurationFilesTextField = cell(DockerComposeFilesTextField(project, null))
          .align(AlignX.FILL)
          .bind(DockerComposeFilesTextField::getConfigurationFiles,
                DockerComposeFilesTextField::setConfigurationFiles,
                config::configurationFiles.toMutableProperty())
          .validationOnInput {
            // An empty file list is an input error, so no service can be resolved.
            if (it.configurationFiles.isEmpty()) error(DockerBundle.message("DockerComposeCredentialsEditor.validate.files.not.chosen"))
            else null
          }
          .applyToComponent {
            addChangeListener {
              updateServiceNameComboBox()
              updateProjectNameEmptyText()
            }
          }.component
      }
      row(DockerBundle.message("DockerComposeServiceScaleDialog.service.label")) {
        // The combo box starts empty. Its items come later from updateServiceNameComboBox, and a
        // service name set to the placeholder validates as unselected.
        dockerComposeServiceNameComboBox = serviceComboBox(config::serviceName,
                                                           this@DockerComposeTargetConfigurable::waitingForDockerComposeServiceName).validationOnInput {
          if (normalizedSelectedServiceName == null) error(DockerBundle.message("DockerComposeCredentialsEditor.validate.service.name.not.selected"))
          else null
        }.component
      }
      row {
        cell(statusPanel).align(AlignX.FILL)
      }
      row(DockerBundle.message("DockerComposeCredentialsEditor.project.name.text")) {
        projectNameTextField = cell(JBTextField())
          .align(AlignX.FILL)
          .validationOnInput {
            validateProjectName(it.text)
          }
          .bind(JBTextField::getText, JBTextField::setText, config::projectName.toMutableProperty())
          .applyToComponent {
            // Because the placeholder shows the computed default name, an empty field still tells
            // the user which project name applies.
            bindEmptyText(effectiveProjectNameProperty)
          }.component
      }
      row(DockerBundle.message("DockerContainerSettingsUI.environment.variables.text")) {
        environmentVariablesTextField =
          cell(EnvironmentVariablesTextFieldWithBrowseButton()).align(AlignX.FILL)
            .bind(
              EnvironmentVariablesTextFieldWithBrowseButton::getData,
              EnvironmentVariablesTextFieldWithBrowseButton::setData,
              config::environmentVariables.toMutableProperty())
            .applyToComponent { addChangeListener { updateProjectNameEmptyText() } }
            .component
      }
    }
    // When no files are configured, the paths are prefilled from a guessed base directory.
    // Otherwise the services of the saved files are loaded at once, so the stored service can be
    // matched against them.
    if (config.configurationFiles.isEmpty()) {
      DockerComposePaths.guessBaseDir(project, null)?.let { baseDir ->
        configurationFilesTextField.initComposeFilePaths(baseDir.path)
      }
    }
    else {
      updateServiceNameComboBox()
    }

    updateProjectNameEmptyText()
    return dialogPanel
  }

  /**
   * The callback receives each new value. Clearing the flag marks the end of a load and notifies
   * the registered listeners.
   */
  private var waitingForDockerComposeServiceName by DockerUtils.atomicObservableProperty(false) {
    if (!it) {
      myLoadServicesListeners.forEach { listener -> listener.invoke() }
    }
  }

  private fun updateServiceNameComboBox() {
    // The returned action is later finished with done() on success or failed() on error.
    val action = statusPanel.progress(DockerBundle.message("DockerComposeCredentialsEditor.processing"), false)
    configurationError = null
    waitingForDockerComposeServiceName = true
    val configurationFilePaths = mutableListOf<String>()
    // A missing first (base) file aborts the load with an error. Later missing files are skipped:
    // for [a.yml present, b.yml missing], only a.yml is parsed.
    configurationFilesTextField.configurationFiles.forEachIndexed { i, configurationFile ->
      if (Paths.get(configurationFile).toFile().exists()) {
        configurationFilePaths.add(configurationFile)
      }
      else {
        if (i == 0) {
          val message = DockerBundle.message("DockerComposeCredentialsEditor.error.base.configuration.file.does.not.exist", configurationFile)
          handleComposeServiceNamesError(action, message)
          return
        }
      }
    }
    DockerComposeConfigurationParserUtil.saveDockerComposeFiles(configurationFilePaths)

    val getServices = Runnable {
      try {
        val instance = DockerComposeFileConfigurationProvider.getInstance()
        // With no server configuration, error() throws IllegalStateException. The RuntimeException
        // handler below catches it and shows its message.
        val configuration = config.dockerServer?.configuration as DockerCloudConfiguration?
        if (configuration != null) {
          // Sorting ignores case, so "Api", "db" and "Web" appear in that order.
          val process = instance.getServices(configuration, configurationFilePaths).sortedWith(String.CASE_INSENSITIVE_ORDER).toMutableList()
          // ModalityState.any() lets the UI update run while a modal settings dialog is open.
          // invokeAndWait keeps the worker thread waiting until the update is done.
          ApplicationManager.getApplication().invokeAndWait(
            {
              handleComposeServiceNamesSuccess(action, process)
            },
            ModalityState.any())
        }
        else {
          error("Docker Server should be configured")
        }
      }
      catch (e: IOException) {
        LOG.info(e)
        ApplicationManager.getApplication().invokeAndWait(
          {
            handleComposeServiceNamesError(action, e.message)
          },
          ModalityState.any())
      }
      catch (e: RuntimeException) {
        LOG.info(e)
        ApplicationManager.getApplication().invokeAndWait(
          {
            handleComposeServiceNamesError(action, e.message)
          },
          ModalityState.any())
      }
    }

    // Tests run the lookup synchronously on the calling thread and then preselect an entry.
    if (ApplicationManager.getApplication().isUnitTestMode) {
      selectTestService(getServices)
    }
    else {
      val task = object : Task.Backgroundable(project,
                                              DockerBundle.message("DockerComposeCredentialsEditor.getting.services.from.compose.configuration")) {
        override fun run(indicator: ProgressIndicator) {
          getServices.run()
        }
      }
      // An explicit BackgroundableProcessIndicator is created so the asynchronous run reports its
      // progress.
      val backgroundableProcessIndicator = BackgroundableProcessIndicator(task)
      ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, backgroundableProcessIndicator)
    }
  }

  private fun updateProjectNameEmptyText() {
    projectNameEmptyTextField = normalizedProjectName
  }

  private fun handleComposeServiceNamesError(action: StatusPanel.Action, message: String?) {
    configurationError = message
    if (!validationPhase) {
      action.failed(configurationError)
    }
    // The old services are dropped so that a failed load leaves nothing stale to select.
    dockerComposeServiceNameComboBox.model = CollectionComboBoxModel()
    waitingForDockerComposeServiceName = false
  }

  private fun selectTestService(getServices: Runnable) {
    getServices.run()
    // Selects the second entry of the freshly filled model.
    dockerComposeServiceNameComboBox.selectedIndex = 1
  }

  private fun handleComposeServiceNamesSuccess(action: StatusPanel.Action, services: MutableList<String>) {
    val noServicePlaceholder = DockerBundle.message("DockerComposeCredentialsEditor.no.service.placeholder")
    val modelService = config.serviceName
    // Selection rules: the stored service is kept if it is in the list; with nothing stored and a
    // single service, that service is chosen; otherwise the placeholder is chosen. For example,
    // stored "web" with services [api, db] gives the placeholder.
    val selectedItem =
      if (modelService != null && services.contains(modelService)) modelService
      else if (modelService == null && services.size == 1) services.first()
      else noServicePlaceholder
    // The prototype string is sized to the longest of the placeholder and the service names, so
    // the combo box is wide enough for any entry.
    dockerComposeServiceNameComboBox.prototypeDisplayValue =
      "#".repeat(maxOf(noServicePlaceholder.length, services.maxOfOrNull { it.length } ?: 0))
    dockerComposeServiceNameComboBox.model =
      CollectionComboBoxModelWithPlaceholder(services, selectedItem, noServicePlaceholder)
    waitingForDockerComposeServiceName = false
    action.done()
  }

  /**
   * Maps the placeholder entry to null. Validation then reports that no service is selected, and
   * the binding stores null instead of the placeholder text.
   */
  private val normalizedSelectedServiceName: @Nls String?
    get() {
      val serviceName = dockerComposeServiceNameComboBox.selectedItem as? @Nls String
      return if (serviceName == DockerBundle.message("DockerComposeCredentialsEditor.no.service.placeholder")) {
        null
      }
      else {
        serviceName
      }
    }

  /**
   * Derives the project name from the compose file paths and the current environment variables. It
   * is lowercased, and it falls back to "" when validateProjectName rejects it.
   */
  private val normalizedProjectName: String
    get() =
      configurationFilesTextField.configurationFiles.map { Paths.get(it) }
        .let { getEffectiveDockerComposeProjectName(null, it, environmentVariablesTextField.envs) }
        ?.lowercase()?.takeIf { validateProjectName(it) == null } ?: ""

  private fun validateProjectName(projectName: String): ValidationInfo? {
    val lowercased = projectName.lowercase()
    // Uppercase input is reported before character checks, so "MyApp" gets the lowercase message
    // rather than a symbol error.
    if (lowercased != projectName) {
      return ValidationInfo(DockerBundle.message("DockerComposeCredentialsEditor.project.name.validate.lowercase"))
    }
    val firstUnsupportedSymbol = projectName.replace(PROJECT_NAME_REGEX, "").firstOrNull()
    return if (firstUnsupportedSymbol != null) {
      ValidationInfo(DockerBundle.message("DockerComposeCredentialsEditor.project.name.validate.symbol", firstUnsupportedSymbol),
                     projectNameTextField)
    }
    else null
  }

  private fun Row.serviceComboBox(
    serviceNameProp: KMutableProperty0<String?>,
    waitingForServiceNameBinding: KMutableProperty0<Boolean>
  ): Cell<ComboBox<String>> {
    return cell(ComboBox(CollectionComboBoxModel<String>()))
      .applyToComponent {
        // The renderer reads the waiting flag on each paint, so it can draw differently while
        // services are loading.
        renderer = DockerComposeServiceListCellRenderer { waitingForServiceNameBinding.get() }
        selectedItem = serviceNameProp.get()
      }
      .bind({ normalizedSelectedServiceName },
            { component, value ->
              if (!waitingForDockerComposeServiceName) {
                val model = component.model as CollectionComboBoxModel<String?>
                if (!model.contains(value)) model.add(value)
                component.selectedItem = value
              }
            },
            serviceNameProp.toMutableProperty())
  }
}
