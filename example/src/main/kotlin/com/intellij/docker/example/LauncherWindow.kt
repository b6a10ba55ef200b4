package com.intellij.docker.example

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.util.application
import com.jetbrains.gateway.api.GatewayConnector
import com.jetbrains.gateway.api.GatewayConnectorAction
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.gateway.welcomeScreen.WELCOME_SCREEN_SELECT_TAB_TOPIC
import com.jetbrains.gateway.welcomeScreen.WelcomeScreenTabSelectionListener
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.BorderLayout
import java.awt.CardLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.GridLayout
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTabbedPane
import javax.swing.SwingUtilities

/**
 * The launcher window, the host's part: a tile for each connector (icon, title, description, documentation link) that
 * opens the connector's view, and the connectors' recent-connections tabs. GatewayUI.reset() and WelcomeFrame.showNow()
 * come back to the main screen; the welcome-screen topic selects a tab by its id.
 */
class LauncherWindow(private val connectors: List<GatewayConnector>) {
  val frame = JFrame("Launcher")
  private val cards = CardLayout()
  private val content = JPanel(cards)
  private val tabs = JTabbedPane()
  private val tabIds = mutableListOf<String?>()
  private var viewLifetime = LifetimeDefinition()
  private val lifetime = LifetimeDefinition()

  init {
    val tiles = JPanel(GridLayout(1, 0, 8, 0)).apply { border = BorderFactory.createEmptyBorder(12, 12, 12, 12) }
    for (connector in connectors.filter { it.isAvailable() }) {
      tiles.add(tile(connector))
      val index = tabs.tabCount
      connector.getRecentConnections { component -> setTabContent(index, component) }?.let { recents ->
        tabs.addTab(recents.getRecentsTitle(), recents.createRecentsView(lifetime))
        tabIds += runCatching { recents.javaClass.getMethod("getId").invoke(recents) as String }.getOrNull()
        tabs.addChangeListener { if (tabs.selectedIndex == index) recents.updateRecentView() }
      }
    }
    val main = JPanel(BorderLayout()).apply {
      add(tiles, BorderLayout.NORTH)
      add(tabs, BorderLayout.CENTER)
    }
    content.add(main, MAIN)
    frame.contentPane = content
    frame.size = Dimension(1000, 700)
    frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
    GatewayUI.getInstance().onReset = { SwingUtilities.invokeLater(::showMain) }
    WelcomeFrame.onShow = { SwingUtilities.invokeLater { frame.isVisible = true; frame.toFront() } }
    application.messageBus.subscribe(WELCOME_SCREEN_SELECT_TAB_TOPIC, object : WelcomeScreenTabSelectionListener {
      override fun selectRecentConnectionsTab(id: String) = SwingUtilities.invokeLater {
        showMain()
        tabIds.indexOf(id).takeIf { it >= 0 }?.let { tabs.selectedIndex = it }
      }
    })
  }

  fun show() {
    frame.isVisible = true
  }

  private fun tile(connector: GatewayConnector) = JPanel(BorderLayout(8, 0)).apply {
    border = BorderFactory.createEtchedBorder()
    add(JLabel(connector.icon), BorderLayout.WEST)
    add(JLabel("<html><b>${connector.title}</b><br>${connector.description}</html>"), BorderLayout.CENTER)
    add(JPanel().apply {
      add(JButton(connector.actionText).apply { addActionListener { open(connector) } })
      connector.documentationAction?.let { page -> add(JButton("Documentation").apply { addActionListener { BrowserUtil.browse(page.url) } }) }
    }, BorderLayout.SOUTH)
  }

  private fun open(connector: GatewayConnector) {
    viewLifetime.terminate()
    viewLifetime = LifetimeDefinition(lifetime)
    val view = connector.createView(viewLifetime)
    if (view is GatewayConnectorAction) return view.invoke()
    content.add(JPanel(BorderLayout()).apply {
      add(JButton("Back").apply { addActionListener { showMain() } }, BorderLayout.NORTH)
      add(view.component, BorderLayout.CENTER)
    }, VIEW)
    cards.show(content, VIEW)
  }

  private fun setTabContent(index: Int, component: Component) {
    showMain()
    tabs.setComponentAt(index, component)
    tabs.selectedIndex = index
  }

  private fun showMain() {
    viewLifetime.terminate()
    cards.show(content, MAIN)
  }

  private companion object {
    const val MAIN = "main"
    const val VIEW = "view"
  }
}

/**
 * `launcher [data file] [address]`: the launcher window with the connectors' tiles and tabs, the hosted connector
 * against the hosted-service stand-in. An address given is opened once the window is open: one of the launcher's URL
 * scheme is dispatched, a path (e.g. `/rd/open/env-2`) is opened on the stand-in in the browser.
 */
fun launcherExample(args: List<String>) {
  val server = startHostedService(args.getOrElse(0) { HOSTED_DATA })
  val connectors = listOf(com.intellij.spaceport.gateway.SpaceportGatewayConnector(), com.intellij.clouds.docker.gateway.DockerGatewayConnector())
  SwingUtilities.invokeAndWait { LauncherWindow(connectors).show() }
  val address = args.getOrNull(1) ?: return
  if (address.startsWith("/")) BrowserUtil.browse(server.url + address)
  else kotlinx.coroutines.runBlocking { com.jetbrains.gateway.api.GatewayUrlDispatcher.dispatch(address) }
}
