// Stand-in for the IDE's TextFieldWithBrowseButton (com.intellij.openapi.ui.TextFieldWithBrowseButton): a text field
// with a button that opens a Swing file chooser (files or folders as the descriptor says) and puts the chosen path,
// as the caller maps it, into the field.
package com.intellij.openapi.ui

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JFileChooser
import javax.swing.JPanel
import javax.swing.JTextField

class TextFieldWithBrowseButton(descriptor: FileChooserDescriptor, fileChosen: (VirtualFile) -> String) : JPanel(BorderLayout()) {
  val textField = JTextField()

  var text: String
    get() = textField.text
    set(value) { textField.text = value }

  init {
    add(textField, BorderLayout.CENTER)
    add(JButton("…").apply {
      addActionListener {
        val chooser = JFileChooser(text)
        // Only the descriptor's files/folders choice is read; its other filters are not applied.
        chooser.fileSelectionMode = when {
          descriptor.chooseFiles && descriptor.chooseFolders -> JFileChooser.FILES_AND_DIRECTORIES
          descriptor.chooseFolders -> JFileChooser.DIRECTORIES_ONLY
          else -> JFileChooser.FILES_ONLY
        }
        if (chooser.showOpenDialog(this@TextFieldWithBrowseButton) == JFileChooser.APPROVE_OPTION) {
          text = fileChosen(VirtualFile(chooser.selectedFile.toPath()))
        }
      }
    }, BorderLayout.EAST)
  }
}
