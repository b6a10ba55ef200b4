/*
 * Builds the Swing screen for creating a dev environment: a Kotlin UI DSL form bound to `vm`, over
 * a bottom bar holding a progress label and the Cancel and Create buttons. The reactive parts of
 * the form subscribe to `vm` properties through `effect` and `forEach` calls tied to `lifetime`,
 * so the UI redraws as the template, hot pool state or parameter selectors change. Create
 * validates and applies whatever form `addForValidation` last stored in `validatableForm`, then
 * runs `vm.createDevEnv` on the UI dispatcher. The outcome goes to `onFinish` or to an error
 * dialog, while Cancel calls `onFinish(null)`.
 */
package com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv

import circlet.platform.api.Ref
import circlet.platform.client.resolve
import circlet.rd.api.RdHotPoolState
import circlet.rd.api.RdHotPoolState.*
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.spaceport.RdDevConfiguration

import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.Strings
import com.intellij.spaceport.SpaceportIcons
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle.message
import com.intellij.spaceport.gateway.rd.SpaceGatewayRdUiParams
import com.intellij.spaceport.gateway.rd.SpaceRdUiBindings
import com.intellij.spaceport.gateway.spaceport.devEnv.devConf.SpaceportDevConfSelectFactory
import com.intellij.spaceport.gateway.spaceport.devEnv.environmentName.environmentNameSelector
import com.intellij.spaceport.gateway.spaceport.devEnv.repo.branches.createBranchSelector
import com.intellij.spaceport.gateway.spaceport.devEnv.warmup.createWarmupSnapshotSelect
import com.intellij.spaceport.gateway.spaceport.parameters.parametersTable
import com.intellij.spaceport.ui.horizontalPanel
import com.intellij.spaceport.ui.verticalPanel
import com.intellij.spaceport.ui.panel.spaceComponentWrapper
import com.intellij.spaceport.utils.nestedDisposable
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.text
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.Dimension
import java.awt.Font
import java.awt.event.ActionEvent

import javax.swing.AbstractAction
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel

import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed
import libraries.coroutines.extra.launch

import org.jetbrains.annotations.Nls

import runtime.RpcException
import runtime.Ui
import runtime.message
import runtime.reactive.LoadingValue
import runtime.reactive.Property
import runtime.reactive.derived
import runtime.reactive.effect

/**
 * Receives the created workspace ref through `onFinish`, or null on cancel, and forwards every
 * `AbstractSpaceGatewayContext` member to `context`.
 */
internal class SpaceportCreateDevEnvComponentFactory(
  override val lifetime: Lifetime,
  private val onFinish: (Ref<Rd_Workspace>?) -> Unit,
  context: AbstractSpaceGatewayContext,
  private val vm: SpaceportCreateDevEnvVm,
) : Lifetimed, AbstractSpaceGatewayContext by context {

  /**
   * Starts as an empty placeholder that `addForValidation` replaces; the Create listener reads
   * this field at click time, so it always acts on the latest form assigned.
   */
  private var validatableForm = DialogPanel()

  /**
   * Counts the repo connections of the selected template and gives 0 when no template is selected;
   * it feeds the branch selector and the description labels.
   */
  private val repoCount: Property<Int> = derived {
    getLive(vm.common.template)?.repoConnections?.size ?: 0
  }

  fun createComponent(): JComponent =
    BorderLayoutPanel().let { panel ->
      panel.isOpaque = true
      // This runs before any child is added, so at this point it colours only the outer panel.
      UIUtil.setBackgroundRecursively(panel, SpaceGatewayRdUiParams.Colors.backgroundColor)
      panel.addToCenter(contentPanel())
      panel.addToBottom(actionsPanel())
      panel
    }

  /**
   * The validators are registered against a disposable nested in `lifetime`, so they stop when
   * that lifetime ends.
   */
  private fun addForValidation(form: DialogPanel) {
    validatableForm = form
    validatableForm.registerValidators(lifetime.nestedDisposable())
  }

  private fun contentPanel() =
    spaceComponentWrapper {
      border = IdeBorderFactory.createBorder(SpaceGatewayRdUiParams.Colors.borderColor, SideBorder.BOTTOM)
      // The builder makes the form transparent so the wrapper's background shows through, and adds
      // inner padding.
      content = rdPanelContainer(this@SpaceportCreateDevEnvComponentFactory, lifetime, vm) {
        newDevEnvFormContent {
          addForValidation(this)
          UIUtil.setOpaqueRecursively(this, false)
          border = JBUI.Borders.empty(0, 24, 21, 24)
        }
      }
    }

  /**
   * Each item is added with the "RIGHT" constraint in this order, which sets where the progress
   * label and the two buttons sit.
   */
  private fun actionsPanel(): JComponent {
    val panel = horizontalPanel(10)
    panel.border = JBUI.Borders.empty(11, 19, 13, 15)
    panel.add(loadingIcon(), "RIGHT")
    panel.add(cancelButton(), "RIGHT")
    panel.add(createButton(), "RIGHT")
    return panel
  }

  private fun createButton(): JButton {
    val button = JButton(bundle().message("button.new.dev.env"))
    button.isOpaque = false
    button.putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, true)
    button.addActionListener {
      // `validateAll` returns the failed validations, so any failure stops the click before
      // `apply` copies the field values into their bound properties.
      if (validatableForm.validateAll().isNotEmpty()) return@addActionListener
      validatableForm.apply()
      // The coroutine runs in the workspace value's lifetime rather than this form's. The `!!`
      // throws if that value is null at click time.
      val lt = context.workspaceComponent().workspace.value!!.lifetime
      lt.launch(Ui) {
        when (val result = vm.createDevEnv()) {
          is SpaceportCreateDevEnvVm.CreateWorkspaceResult.Created -> onFinish(result.devEnv)
          is SpaceportCreateDevEnvVm.CreateWorkspaceResult.Error -> showCreationErrorDialog(result.error)
          // A null result triggers neither `onFinish` nor a dialog.
          null -> {}
        }
      }
    }
    // The button stays in sync with `devEnvCreationDisabled` for as long as `lifetime` lasts.
    vm.devEnvCreationDisabled.forEach(lifetime) { isDisabled ->
      button.isEnabled = !isDisabled
    }
    return button
  }

  private fun cancelButton(): JButton =
    JButton(bundle().message("rd.create.cancel")).also { it.isOpaque = false }.also {
      it.addActionListener { onFinish(null) }
    }

  /**
   * A spinner label that is visible only while `devEnvCreationInProgress` is true.
   */
  private fun loadingIcon(): JLabel =
    JLabel(bundle().message("create.env.creating.environment")).apply {
      this.icon = AnimatedIcon.Default.INSTANCE
      this.foreground = UIUtil.getContextHelpForeground()
      vm.devEnvCreationInProgress.forEach(lifetime) { inProgress ->
        this.isVisible = inProgress
      }
    }

  internal fun showCreationErrorDialog(error: RpcException) {
    // Shows the readable text of the RPC failure under a fixed title.
    Messages.showErrorDialog(error.failure.message(), bundle().message("create.env.dialog.title.cannot.create.dev.environment"))
  }

  private fun newDevEnvFormContent(builder: DialogPanel.() -> Unit): DialogPanel {
    // The rows appear in the order of these calls. `builder` is applied only after all of them
    // exist, so it can reach the finished panel.
    val dialog = panel {
      devConfiguration()
      environmentName()
      branch()
      warmupSnapshot()
      parameters()
      hotPoolState()
      sshKeyWarning()
    }
    builder(dialog)
    return dialog
  }

  private fun Panel.environmentName() {
    row(bundle().message("label.dev.env.name")) {
      environmentNameSelector(
        lifetime,
        vm.common.envName,
        bundle()
      ) {
        applyToComponent {
          // Both the preferred and the minimum width are pinned to `IDE_COMBO_BOX_WIDTH`, while
          // each keeps its current height.
          preferredSize = Dimension(IDE_COMBO_BOX_WIDTH, preferredSize.height)
          minimumSize = Dimension(IDE_COMBO_BOX_WIDTH, minimumSize.height)
        }
      }
    }
  }

  private fun Panel.branch() {
    row {
      label(bundle().message("label.dev.env.branch")).applyToComponent {
        this.minimumSize = Dimension(JBUI.scale(125), minimumSize.height)
      }.align(AlignY.TOP).apply {
        // This recomputes the repo count from the template. With two or more repos the label
        // switches to the overrides text, and with zero or one it keeps the plain branch text.
        lifetime.effect {
          val repoCount = getLive(vm.common.template)?.repoConnections?.size ?: 0
          if (repoCount > 1) {
            component.text = bundle().message("label.dev.env.branch.overrides")
          } else {
            component.text = bundle().message("label.dev.env.branch")
          }
        }
      }
      cell(createBranchSelector(
        lifetime,
        repoCount,
        vm.common.repoBranchOverrideVm,
        vm.common.branch,
        vm.common.branchPlaceholder,
        vm.common.template)
      )
    }
  }

  private fun Panel.devConfiguration() {
    row(message("label.dev.env.conf")) {
      // Template names longer than 200 characters are limited by the selector. The description
      // rows are added right below it.
      cell(SpaceportDevConfSelectFactory.create(
        lifetime,
        vm.common.templateRef,
        vm.common.availableTemplates,
        maxDevConfNameLength = 200)
      ).align(AlignX.FILL)
    }
    createDevConfDescription(lifetime, vm.common.template)
  }

  @Nls
  private fun generateLabels(repoCount: Int) : String {
    val reposLabel = message(if (repoCount > 1) "label.dev.env.repositories" else "label.dev.env.repository")
    var num = reposLabel.let { it.bold() }
    // one line break per repository, so the labels line up with the listed repository URLs
    repeat(repoCount) {
      num = num.newLine()
    }
    return message("connections.status.project").bold().newLine() +
           num + message("label.dev.env.ide").bold().newLine() + message("border.title.dev.env.instance.type").bold()
  }

  private fun Panel.createDevConfDescription(
    lt: Lifetime,
    selectedDevConf: Property<RdDevConfiguration?>,
  ) {
    // `lateinit` works here because `twoColumnsRow` runs both lambdas before the effects below are
    // registered. Reversing that order would read uninitialised cells.
    lateinit var labels: Cell<JEditorPane>
    lateinit var description: Cell<JEditorPane>
    twoColumnsRow(
      {
        labels = comment(generateLabels(repoCount.value))
      },
      {
        description = comment("")
      })


    lt.effect {
      // Regenerates the labels whenever `repoCount` changes, so the number of breaks follows the
      // number of repositories.
      labels.text(generateLabels(getLive(repoCount)))
    }

    lt.effect {
      // When no configuration is selected, the effect returns early and the description keeps its
      // previous text.
      val devConf = getLive(selectedDevConf) ?: return@effect
      val text = devConf.let { dc ->
        val repositories = dc.repoConnections.joinToString("") { repo ->
          val url = repo.connection.resolve().sshUrl
          url.escape().newLine()
        }

        val projectName = dc.project.resolve().name
        // The version part is added with a leading space only when present. With a null version
        // the line is just the backend full name.
        val ideVersion = "${dc.ide.ideType.names.backendFullName}${dc.ide.version?.let { " " + it.presentationString() } ?: ""}"
        projectName.escape().newLine() + repositories + ideVersion.escape().newLine() +
        dc.instanceTypeName.escape()
      }
      description.text(text)
    }
  }

  private fun createParametersLoader(): JComponent {
    val panel = horizontalPanel()
    // A big spinner that is shown while the parameter rows are loading.
    val icon = AsyncProcessIcon.createBig("Loading...")
    panel.add(icon)
    return panel
  }

  private fun createParameterComponent(
    title: @NlsSafe String,
    paramsVm: PersonalParameterSelectorsVm,
    isRequiredParameters: Boolean
  ): JComponent {
    val panel = verticalPanel(10)
    // The panel is rebuilt on every emission. It is cleared first, and it stays empty unless the
    // selectors are Loaded and have at least one entry whose `required` flag equals
    // `isRequiredParameters`.
    paramsVm.selectors.forEach(lifetime) { params ->
      panel.removeAll()
      if (params is LoadingValue.Loaded) {
        val requiredParams = params.value.filter { it.mapping.required == isRequiredParameters }
        if (requiredParams.isNotEmpty()) {
          //add title
          val titleComponent = JLabel(title)
          // The section title is bold and one point larger than the label's default font.
          titleComponent.font = Font(titleComponent.font.fontName, Font.BOLD, titleComponent.font.size + 1)
          titleComponent.border = JBUI.Borders.emptyTop(15)
          panel.add(titleComponent)
          //add table
          val table = parametersTable(lifetime, requiredParams)
          panel.add(table)
        }
      }
      // `revalidate` and `repaint` are needed after `removeAll` and `add` so that Swing lays out
      // and draws the new children.
      panel.revalidate()
      panel.repaint()
    }
    return panel
  }

  private fun Panel.parameters() {
    // The whole section is shown only while `devTemplateHasParams` is true. Inside it are a
    // header, a description, a link to the personal parameters and the loader, followed by a
    // hidden block for the required and optional tables.
    with(SpaceRdUiBindings) { panel {
      this.row {
        JLabel(bundle().message("label.dev.env.personal.parameters.title")).apply {
          font = Font(font.fontName, Font.BOLD, font.size + 3)
        }.let { cell(it) }
      }.topGap(TopGap.MEDIUM)

      this.row {
        label(bundle().message("label.dev.env.personal.parameters.description"))
      }.resizableRow()

      this.row {
        cell(ActionLink().also {
          val text = bundle().message("label.dev.env.personal.parameters.action")
          it.action = object : AbstractAction(text) {
            override fun actionPerformed(e: ActionEvent?) {
              vm.openPersonalParameters()
            }
          }
        })
      }

      val loader = this.row { cell(createParametersLoader()) }

      val content = this.panel {
        this.row {
          cell(createParameterComponent(bundle().message("label.dev.env.required.parameters"), vm.parameterSelectors, true))
        }

        this.row {
          cell(createParameterComponent(bundle().message("label.dev.env.optional.parameters"), vm.parameterSelectors, false))
        }
      }.visible(false)
      // swap the loader for the parameter tables once the panel is built
      lifetime.launchOnUi {
        // `launchOnUi` defers this swap until after the current build finishes, so the loader is
        // briefly visible first.
        loader.visible(false)
        content.visible(true)
      }
    }.visibleIf(lifetime, vm.devTemplateHasParams) }
  }

  private fun Panel.warmupSnapshot() {
    row(bundle().message("label.dev.env.warmup.snapshot")) {
      cell(createWarmupSnapshotSelect(lifetime, vm.common.warmupEnabled, vm.common.warmup))
    }
  }

  private fun Panel.hotPoolState() {
    // Each hot pool state sets the icon, colour and message of this row. A null or Disabled state
    // hides the whole row.
    this.row {
      topGap(TopGap.SMALL)
      val label = text("")
      val prefix = label("")
      effect {
        val state: RdHotPoolState? = getLive(vm.hotPoolState)
        visible(state != null && state != Disabled)
        when(state) {
          Disabled, null -> Unit
          Ready -> {
            prefix.component.icon = SpaceportIcons.Active
            label.component.foreground = JBUI.CurrentTheme.Label.foreground()
            label.component.text = message("hot.pool.status.ready")
          }
          ReadyFromStopped -> {
            prefix.component.icon = SpaceportIcons.Hibernated
            label.component.foreground = JBUI.CurrentTheme.Label.foreground()
            label.component.text = message("hot.pool.status.ready.from.stopped")
          }
          Initializing -> {
            prefix.component.icon = AnimatedIcon.Default.INSTANCE
            label.component.foreground = JBUI.CurrentTheme.Label.disabledForeground()
            label.component.text = message("hot.pool.status.initializing")
          }
          ScheduleUnmatched -> {
            val hotPool = getLive(vm.common.template)?.hotPool
            // The cron schedule is shown in quotes inside code tags, and the timezone inside code
            // tags. Either one becomes an empty string when missing.
            val schedule = hotPool?.cronSchedule?.let { "<code>\'$it\'</code>" } ?: ""
            val timeZone = hotPool?.timezone?.let { "<code>$it</code>" } ?: ""
            prefix.component.icon = SpaceportIcons.Pending
            label.component.foreground = JBUI.CurrentTheme.Label.disabledForeground()
            label.component.text = message("hot.pool.status.schedule.unmatched", schedule, timeZone)
          }
          WarmupUnmatched -> {
            val usedWarmup = getLive(vm.common.warmupRef)
            prefix.component.icon = SpaceportIcons.Pending
            label.component.foreground = JBUI.CurrentTheme.Label.disabledForeground()
            // The message depends on whether a warmup snapshot is selected: a null `warmupRef`
            // gives the unmatched text, and otherwise the used text.
            label.component.text =
              if (usedWarmup == null) message("hot.pool.status.warmup.unmatched") else message("hot.pool.status.warmup.used")
          }
          BranchUnmatched -> {
            prefix.component.icon = SpaceportIcons.Pending
            label.component.foreground = JBUI.CurrentTheme.Label.disabledForeground()
            label.component.text = message("hot.pool.status.branch.unmatched")
          }
          Unexpected -> {
            prefix.component.icon = SpaceportIcons.Error
            // Unexpected is the only state drawn in the warning colour, with the error icon.
            label.component.foreground = JBUI.CurrentTheme.Focus.warningColor(true)
            label.component.text = message("hot.pool.status.unexpected")
          }
        }
      }
    }
  }

  private fun Panel.sshKeyWarning() {
    with(SpaceRdUiBindings) { row {
      // The link is built from `serverUrl` with its trailing slash removed, so the appended path
      // joins with a single slash. The row is visible only while `userHasNoSshKeys` is true.
      text(message("ssh.connectivity.key.absent", vm.serverUrl.removeSuffix("/") + "/m/me/authentication?tab=GitKeys")).apply {
        this.component.foreground = JBUI.CurrentTheme.Focus.warningColor(true)
      }
    }.visibleIf(lifetime, vm.userHasNoSshKeys) }
  }

  @Nls
  private fun String.escape() = Strings.escapeXmlEntities(this)

  @Nls
  private fun String.bold() = "<b>$this</b>"

  @Nls
  private fun String.newLine() = "$this<br>"

  companion object {
    /**
     * The 500-pixel width is scaled on every access, so it follows the current UI scale.
     */
    val IDE_COMBO_BOX_WIDTH: Int get() = JBUIScale.scale(500)
  }
}
