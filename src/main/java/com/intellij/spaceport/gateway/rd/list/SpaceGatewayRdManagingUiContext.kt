/*
 * Wraps a callback that takes a Swing component so that UI code can have it shown.
 */
package com.intellij.spaceport.gateway.rd.list

import javax.swing.JComponent

class SpaceGatewayRdManagingUiContext(
    val showCustomComponent: (JComponent) -> Unit,
)
