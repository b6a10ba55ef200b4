// Stand-in for the IDE's JBCheckBox (com.intellij.ui.components).
package com.intellij.ui.components

import javax.swing.JCheckBox

open class JBCheckBox(text: String? = null) : JCheckBox(text)
