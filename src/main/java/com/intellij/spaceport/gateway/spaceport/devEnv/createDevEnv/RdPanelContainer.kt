package com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv

import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.rd.SpaceGatewayRdContentComponentFactory
import javax.swing.JComponent
import libraries.coroutines.extra.Lifetime

/**
 * The dev-environment page around [content]: the header with the view model's title, server and user, and a loading
 * state until the view model is loaded.
 */
internal fun rdPanelContainer(context: AbstractSpaceGatewayContext, lifetime: Lifetime, vm: SpaceportCreateDevEnvVm,
                              content: () -> JComponent): JComponent =
  SpaceGatewayRdContentComponentFactory(context).create(lifetime, vm) { content() }
