package com.intellij.spaceport.gateway.ui

import com.intellij.spaceport.gateway.SpaceportGatewayIcons
import javax.swing.JComponent
import javax.swing.JLabel

/** The promo image under the sign-in form. */
internal fun bigPromoBanner(): JComponent = JLabel(SpaceportGatewayIcons.Images.EmptyDevEnv)
