/*
 * Shows a non-resizable dialog with instructions for connecting to a workspace over SSH. Plain
 * instruction labels alternate with read-only text blocks, and each block has a Copy link. The
 * first block is a fixed command from the message bundle. The other four are built from
 * WorkspaceSshConnectionParams: the full connection string, a config file host entry, the short
 * connection string and the port forwarding string. Copy puts the text on the clipboard and shows
 * a "copied" balloon that fades out. The only button is a default action that closes the dialog
 * with OK_EXIT_CODE.
 */
package com.intellij.spaceport.gateway.rd.ssh

import circlet.rd.api.WorkspaceSshConnectionParams

import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.spaceport.gateway.rd.SpaceGatewayRdUiParams
import com.intellij.ui.awt.AnchoredPoint
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.util.setMaximumWidth
import com.intellij.util.ui.JBUI

import java.awt.Dimension
import java.awt.datatransfer.StringSelection
import java.awt.event.ActionEvent

import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JTextArea

import org.jetbrains.annotations.Nls

class SshConnectionDialog(private val sshConnectionParams: WorkspaceSshConnectionParams) : DialogWrapper(true) {
    /**
     * This is declared before the init block, so it is already set when init() asks createActions
     * for the buttons. If it were moved below, init() would read an unset property.
     */
    private val closeAction: Action = object : DialogWrapperAction(SpaceportGatewayBundle.message("ssh.dialog.okAction")) {
        init {
            // Marked as the default action, so pressing Enter closes the dialog.
            putValue(DEFAULT_ACTION, true)
        }

        override fun doAction(e: ActionEvent?) {
            close(OK_EXIT_CODE)
        }
    }

    init {
        // DialogWrapper builds its content through createCenterPanel and createActions only when
        // init() is called, so init() must stay in the constructor.
        init()
        title = SpaceportGatewayBundle.message("ssh.dialog.title")
        isResizable = false
    }

    /**
     * Adds two cells to the row: a wrapping, read-only text area holding the text and a link that
     * copies that same string.
     */
    private fun Row.copyLabel(@Nls text: String) {
        val label = JTextArea(text).apply {
            lineWrap = true
            wrapStyleWord = true
            isEditable = false
            // The text area is not focusable, so it stays out of the focus order and the close
            // action keeps the Enter key.
            isFocusable = false
            maximumSize = Dimension(600, Short.MAX_VALUE.toInt())
            // The minimum and maximum widths are both 600, which fixes the width so long commands
            // wrap at word boundaries instead of widening the dialog.
            minimumSize = Dimension(600, this.minimumSize.height)
            border = JBUI.Borders.empty(5, 10)
            background = SpaceGatewayRdUiParams.Colors.listHoverBackground
        }

        cell(label)

        val actionLink = ActionLink()
        actionLink.action = object : AbstractAction(SpaceportGatewayBundle.message("ssh.dialog.copyAction")) {
            override fun actionPerformed(e: ActionEvent) {
                // This copies the text parameter itself, not whatever the text area displays.
                CopyPasteManager.getInstance().setContents(StringSelection(text))
                val balloon = JBPopupFactory.getInstance()
                    .createHtmlTextBalloonBuilder(SpaceportGatewayBundle.message("ssh.dialog.copied"), null, null, null)
                    .setFadeoutTime(1000).createBalloon()
                // The balloon is anchored to the top edge of the clicked link and opens above it.
                balloon.show(AnchoredPoint(AnchoredPoint.Anchor.TOP, actionLink), Balloon.Position.above)
            }
        }
        cell(actionLink).align(AlignY.CENTER)
    }

    override fun createCenterPanel(): JComponent {
        return panel {
            row {
                label(SpaceportGatewayBundle.message("ssh.dialog.ensure.text"))
            }

            row {
                copyLabel(SpaceportGatewayBundle.message("ssh.dialog.add.config.command"))
            }

            row {
                label(SpaceportGatewayBundle.message("ssh.dialog.connect.text"))
            }

            row {
                copyLabel(sshConnectionParams.sshConnectionString())
            }

            row {
                label(SpaceportGatewayBundle.message("ssh.dialog.config.add.text"))
            }

            row {
                copyLabel(sshConnectionParams.configFileHostEntry())
            }

            row {
                label(SpaceportGatewayBundle.message("ssh.dialog.connect.short.text"))
            }

            row {
                copyLabel(sshConnectionParams.sshShortConnectionString())
            }

            row {
                label(SpaceportGatewayBundle.message("ssh.dialog.forward.text"))
            }

            row {
                copyLabel(sshConnectionParams.sshForwardPortString())
            }
        }.also { it.setMaximumWidth(600) }
    }

    /**
     * Only the close button is offered, with no separate Cancel button.
     */
    override fun createActions(): Array<Action> = arrayOf(closeAction)

}
