// Stand-in for the plugin manager's VerticalLayout (com.intellij.ide.plugins.newui.VerticalLayout): components stacked
// top to bottom, [gap] pixels apart.
package com.intellij.ide.plugins.newui

class VerticalLayout(gap: Int) : com.intellij.ui.components.panels.VerticalLayout(gap)
