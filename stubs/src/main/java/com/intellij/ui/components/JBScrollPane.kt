// Stand-in for the IDE's JBScrollPane (com.intellij.ui.components.JBScrollPane): a Swing scroll pane.
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JScrollPane

class JBScrollPane(view: Component) : JScrollPane(view)
