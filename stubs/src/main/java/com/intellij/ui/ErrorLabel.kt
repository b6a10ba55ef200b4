// Stand-in for the IDE's ErrorLabel (com.intellij.ui.ErrorLabel): a label, the text part of a grouped list's row.
package com.intellij.ui

import javax.swing.JLabel

open class ErrorLabel : JLabel()
