/*
 * Shows a gateway context's login state as a Swing panel whose one centered child is swapped every
 * time the connection service emits a new status. A login form is shown first. A UI-thread
 * coroutine bound to the given lifetime then rebuilds the content for each status: the caller's
 * connected component, a connecting panel with a cancel action, a login form, or a login form with
 * error text. Context methods such as settings, bundle and connectionService are delegated to the
 * passed context.
 */
package com.intellij.spaceport.gateway.ui

import com.intellij.ide.plugins.newui.VerticalLayout
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.SpaceGatewayConnectionStatus
import com.intellij.spaceport.gateway.launchOnUi
import com.intellij.spaceport.gateway.spaceport.SpaceportGatewayContext
import com.intellij.spaceport.gateway.statistics.SpaceGatewayCounterCollector
import com.intellij.spaceport.utils.nestedDisposable
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.components.BorderLayoutPanel
import libraries.coroutines.extra.Lifetime
import runtime.reactive.SequentialLifetimes
import java.util.MissingResourceException
import javax.swing.JComponent
import javax.swing.JPanel

internal class SpaceGatewayLoginStatusComponent(
    private val lifetime: Lifetime,
    context: AbstractSpaceGatewayContext,
    private val componentToFocusOnLogin: JComponent,
    connectedComponent: (server: String) -> JComponent = { JBLabel() },
    private val onLogin: () -> Unit,
) : BorderLayoutPanel(),
    AbstractSpaceGatewayContext by context {

    // Each next() call ends the previous child lifetime before handing out a new one, so only the
    // newest login form's lifetime stays active; all are nested in the component's lifetime.
    private val validationLifetimes = SequentialLifetimes(lifetime)

    init {
        isOpaque = false

        // Placeholder until the first status arrives, when it is cleared and rebuilt.
        addToCenter(buildLoginComponentPanel())

        lifetime.launchOnUi {
            // Collection lasts as long as the lifetime; the removeAll below keeps a single child
            // in the center for every status.
            connectionService().connectionStatus.collect { connectionStatus ->
                removeAll()

                when (connectionStatus) {
                    is SpaceGatewayConnectionStatus.Connected -> {
                        LOG.info("[Gateway $contextName Auth] Status: Connected")
                        addToCenter(connectedComponent(connectionStatus.server))
                    }

                    is SpaceGatewayConnectionStatus.Connecting -> {
                        LOG.info("[Gateway $contextName Auth] Status: Connecting")
                        addToCenter(
                            SpaceGatewayLoginComponents.buildConnectingPanel(context, connectionStatus.server) {
                                // The panel's cancel action delegates to the cancel of the
                                // Connecting status being shown.
                                connectionStatus.cancel()
                            }
                        )
                    }

                    SpaceGatewayConnectionStatus.Disconnected -> {
                        LOG.info("[Gateway $contextName Auth] Status: Disconnected")
                        addToCenter(buildLoginComponentPanel())
                    }

                    is SpaceGatewayConnectionStatus.ConnectingError -> {
                        LOG.info("[Gateway $contextName Auth] Status: ConnectingError. Description: ${connectionStatus.error}")
                        // Stacks a fresh login form above the error text with a 10-pixel gap, so
                        // the user can retry right away.
                        val contentWithError = JPanel(VerticalLayout(10)).apply {
                            isOpaque = false
                            add(buildLoginComponentPanel())
                            add(SpaceGatewayLoginComponents.errorText(connectionStatus.error))
                        }
                        addToCenter(contentWithError)
                    }
                }

                // Children change after the panel may already be on screen, so layout and painting
                // must be refreshed explicitly.
                this@SpaceGatewayLoginStatusComponent.revalidate()
                this@SpaceGatewayLoginStatusComponent.repaint()
            }
        }
    }

    private fun buildLoginComponentPanel(): JComponent {
        // Without a persisted server, Spaceport contexts fall back to the registry default URL
        val server = settings().serverSettings.server.ifBlank {
            // For example, a blank stored server in a Spaceport context takes the registry URL, or
            // "" if that key is missing; any other context with a blank server gets "".
            if (context is SpaceportGatewayContext) {
                try {
                    Registry.stringValue("gateway.codecanvas.connector.default.url")
                }
                catch (e: MissingResourceException) {
                    ""
                }
            }
            else {
                ""
            }
        }

        return panel {
            // Clicking login logs a counter event, then asks the connection service to authorize
            // against the URL passed to the handler, with the focus component and onLogin
            // callback.
            SpaceGatewayLoginComponents.loginPanel(
                loginPanel = this,
                bundle = bundle(),
                serverUrl = server,
                showMessage = true,
                loginHandler = { server ->
                    SpaceGatewayCounterCollector.LOGIN_IN_BROWSER_CLICKED.log()
                    connectionService().authorize(server, componentToFocusOnLogin, onLogin)
                },
                lifetime = validationLifetimes.next().nestedDisposable()
            )
        }
            .apply { isOpaque = false }
    }

    companion object {
        private val LOG = Logger.getInstance(SpaceGatewayLoginStatusComponent::class.java)
    }
}
