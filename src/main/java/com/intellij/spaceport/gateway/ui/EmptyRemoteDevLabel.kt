package com.intellij.spaceport.gateway.ui

import com.intellij.spaceport.gateway.SpaceportGatewayIcons
import javax.swing.JComponent
import javax.swing.JLabel

/** The empty list's picture: the sleeping environment. */
fun createEmptyRemoteDevLabel(): JComponent = JLabel(SpaceportGatewayIcons.Images.EmptyDevEnv)

/** The empty list's picture: the environment awake. */
fun createEmptyRemoteDevLabel2(): JComponent = JLabel(SpaceportGatewayIcons.Images.EmptyDevEnv2)
