// Stand-in for the IDE's JBTextArea (com.intellij.ui.components).
package com.intellij.ui.components

import javax.swing.JTextArea

open class JBTextArea : JTextArea()
