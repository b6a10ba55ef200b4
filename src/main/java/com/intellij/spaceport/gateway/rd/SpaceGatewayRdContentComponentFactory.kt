/*
 * Builds the remote-development content view: a header with a title, a server link whose drop-down
 * opens the server or signs out, the user's name, a help menu and an optional action button. Below
 * the header sits a main component that appears only once the view model reports it is loaded.
 * create wraps everything in a zero-gap MigLayout panel. createContentComponent places a
 * border-layout panel inside a loading panel and rebuilds the header and body on every isLoaded
 * value. Subscriptions and the loading panel's disposable are tied to the passed Lifetime, and
 * navigation and workspace access come from the delegated gateway context.
 */
package com.intellij.spaceport.gateway.rd

import circlet.client.api.englishFullName
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupFactory.ActionSelectionAid
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.messages.SpaceBundle
import com.intellij.spaceport.ui.cleanupUrl
import com.intellij.spaceport.ui.horizontalPanel
import com.intellij.spaceport.ui.panel.SpaceComponentWrapper
import com.intellij.spaceport.ui.verticalPanel
import com.intellij.spaceport.utils.nestedDisposable
import com.intellij.ui.JBColor
import com.intellij.ui.RoundedLineBorder
import com.intellij.ui.components.DropDownLink
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.JBUI.Borders.empty
import com.intellij.util.ui.JBUI.insets
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.Lifetimed
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import runtime.reactive.Property
import runtime.reactive.forEach
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.CompoundBorder

/**
 * Delegates AbstractSpaceGatewayContext members to the given context, which supplies the bundle(),
 * workspaceComponent() and navigation used below.
 */
class SpaceGatewayRdContentComponentFactory(context: AbstractSpaceGatewayContext) : AbstractSpaceGatewayContext by context {

  /**
   * Bottom padding in pixels of the header wrapper, which separates the caption from the main
   * content.
   */
  private val headerAndContentGap = 19

  fun create(
    lt: Lifetime,
    contentComponentVm: SpaceGatewayRdContentComponentVm,
    mainComponentProvider: (Lifetimed) -> JComponent
  ): JComponent {
    val contentComponent = createContentComponent(lt, contentComponentVm, mainComponentProvider)
    return JPanel(null).apply {
      isOpaque = false
      // Zero gaps and insets with fill, plus grow().push() on the child, let the content take all
      // space of the outer panel.
      layout = MigLayout(LC().gridGap("0", "0").insets("0", "0", "0", "0").fill())
      add(contentComponent, CC().grow().push())
    }
  }

  private fun createContentComponent(
    lt: Lifetime,
    contentComponentVm: SpaceGatewayRdContentComponentVm,
    mainComponentProvider: (Lifetimed) -> JComponent
  ): JComponent {
    val contentComponent = BorderLayoutPanel().apply {
      isOpaque = false
    }

    // The disposable is nested in lt, so the loading panel is released when the lifetime ends; the
    // spinner starts only if isLoaded is false when the panel is created.
    val loadingPanel = JBLoadingPanel(BorderLayout(), nestedDisposable(lt)).apply {
      if (!contentComponentVm.isLoaded.value) startLoading()
      isOpaque = false
      add(contentComponent, BorderLayout.CENTER)
    }

    // On each isLoaded value the panel is cleared and the header rebuilt, so a change replaces the
    // old header instead of stacking a second one; the block's own lifetime scope is what caption
    // and mainComponentProvider receive.
    lt.forEach(contentComponentVm.isLoaded) { isLoaded ->
      if (isLoaded) loadingPanel.stopLoading()
      contentComponent.removeAll()
      contentComponent.addToTop(
        SpaceComponentWrapper().apply {
          border = empty(21, 24, headerAndContentGap, 24)
          content = caption(this@forEach.lifetime, contentComponentVm)
        }
      )
      // The main component is created only while loaded; with false, only the header is shown over
      // the loading spinner.
      if (isLoaded) contentComponent.addToCenter(mainComponentProvider(this))
      // Both calls are needed after removeAll and add so Swing lays out and redraws the replaced
      // children.
      contentComponent.revalidate()
      contentComponent.repaint()
    }

    return loadingPanel
  }

  /**
   * Stacks the title and server link on the left, then puts the user's full name, the help button
   * and the optional header action on the right, in a horizontal panel with gap 5.
   */
  private fun caption(lt: Lifetime, contentComponentVm: SpaceGatewayRdContentComponentVm): JComponent {
    val captionComponent = horizontalPanel(5)

    val titlePanel = verticalPanel(1)
    val title = JLabel(contentComponentVm.contentName).apply {
      font = JBFont.h3().asBold()
    }
    val serverLabel = serverLabelWithLogoutMenu(contentComponentVm)
    titlePanel.add(title)
    titlePanel.add(serverLabel)
    captionComponent.add(titlePanel, "LEFT")
    // This one-pixel-wide filler is as tall as an empty JButton's minimum height, so the caption
    // row keeps button height even when the action wrapper is empty.
    captionComponent.add(createPanelToKeepButtonHeight(), "LEFT")

    val profileName = JLabel(contentComponentVm.user.englishFullName()).apply {
      foreground = UIUtil.getContextHelpForeground()
      font = JBFont.smallOrNewUiMedium()
    }

    captionComponent.add(profileName, "RIGHT")
    captionComponent.add(createHelpButton(), "RIGHT")

    val additionalActionComponent = headerActionComponent(lt, contentComponentVm.additionalHeaderAction)
    captionComponent.add(additionalActionComponent, "RIGHT")

    return captionComponent
  }

  private fun createHelpButton(): JComponent {
    // The hover listener switches opacity together with the background, because a non-opaque link
    // would not paint the hover color.
    val helpButton = RoundedActionLink("").apply {
      icon = AllIcons.Actions.Help
      border = CompoundBorder(RoundedLineBorder(JBColor.border(), 8), empty(insets(0, 4)))
      addMouseListener(object : MouseAdapter() {
        override fun mouseEntered(e: MouseEvent) {
          background = JBUI.CurrentTheme.ActionButton.hoverBackground()
          isOpaque = true
          repaint()
        }

        override fun mouseExited(e: MouseEvent) {
          background = null
          isOpaque = false
          repaint()
        }
      })
    }
    // The action group and popup are built anew on every click and shown directly under the
    // button, with mnemonic selection.
    helpButton.addActionListener {
      val group = DefaultActionGroup()
      group.add(DumbAwareAction.create(bundle().message("rd.help.documentation.label")) {
        BrowserUtil.browse("https://www.jetbrains.com/help/codecanvas")
      })
      group.add(DumbAwareAction.create(bundle().message("rd.help.support.label")) {
        BrowserUtil.browse("https://codecanvas-support.jetbrains.com/hc/en-us")
      })
      group.add(DumbAwareAction.create(bundle().message("rd.help.feedback.label")) {
        BrowserUtil.browse("https://www.jetbrains.com/feedback/codecanvas")
      })

      val dataContext = DataManager.getInstance().getDataContext(helpButton)
      JBPopupFactory.getInstance()
        .createActionGroupPopup(null, group, dataContext, ActionSelectionAid.MNEMONICS, false)
        .showUnderneathOf(helpButton)
    }
    return helpButton
  }

  private fun createPanelToKeepButtonHeight(): JComponent {
    val panel = JPanel()
    val emptyButton = JButton()
    panel.isOpaque = false
    val size = Dimension(1, emptyButton.minimumSize.height)
    panel.preferredSize = size
    panel.size = size
    panel.minimumSize = size
    return panel
  }

  private fun headerActionComponent(lt: Lifetime,
                                    action: Property<SpaceGatewayRdContentComponentVm.HeaderAction?>): JComponent {
    // The wrapper stays in the caption; its content switches between a button and nothing as the
    // property changes, for as long as lt lives.
    return SpaceComponentWrapper().also { wrapper ->
      action.forEach(lt) { headerAction ->
        if (headerAction != null) {
          val button = JButton(headerAction.name).apply {
            isOpaque = false
            addActionListener { headerAction.action() }
          }
          wrapper.content = button
        }
        else {
          wrapper.content = null
        }
      }
    }
  }

  private fun serverLabelWithLogoutMenu(contentComponentVm: SpaceGatewayRdContentComponentVm): JComponent {
    // The lambda builds the popup from getProfileActions, using the link's own data context; the
    // link text is the cleaned-up server URL.
    return DropDownLink(cleanupUrl(contentComponentVm.serverUrl)) { link ->
      val group = DefaultActionGroup(getProfileActions(contentComponentVm))
      val dataContext: DataContext = DataManager.getInstance().getDataContext(link)
      JBPopupFactory.getInstance()
        .createActionGroupPopup(null, group, dataContext, ActionSelectionAid.MNEMONICS, false)
    }.also { dropDownLink ->
      dropDownLink.font = JBFont.smallOrNewUiMedium()
    }
  }

  /**
   * The server URL is shown cleaned up in the action text but opened unmodified; a separator
   * divides it from the log-out action.
   */
  private fun getProfileActions(contentComponentVm: SpaceGatewayRdContentComponentVm): List<AnAction> {
    val openServerAction = DumbAwareAction.create(bundle().message("action.Space.Open.Server.text", cleanupUrl(contentComponentVm.serverUrl))) {
      BrowserUtil.browse(contentComponentVm.serverUrl)
    }

    val logOutAction = DumbAwareAction.create(SpaceBundle.message("action.com.intellij.space.actions.SpaceLogoutAction.text")) {
      workspaceComponent().signOut()
      navigation.showMainGatewayConnectorScreen()
    }
    return listOf(openServerAction, Separator.create(), logOutAction)
  }
}
