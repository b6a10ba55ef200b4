/*
 * Creates a SpaceComponentWrapper from an optional component and debug name, and applies the
 * builder block to it before returning it.
 */
@file:JvmName("SpaceComponentWrapperKt")

package com.intellij.spaceport.ui.panel

import javax.swing.JComponent

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun spaceComponentWrapper(component: JComponent? = null, debugName: String? = null, builder: SpaceComponentWrapper.() -> Unit): SpaceComponentWrapper {
  return SpaceComponentWrapper(component, debugName).also { builder(it) }
}
