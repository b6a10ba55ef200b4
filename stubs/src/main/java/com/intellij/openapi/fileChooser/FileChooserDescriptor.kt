// Stand-in for the IDE's FileChooserDescriptor (com.intellij.openapi.fileChooser.FileChooserDescriptor): what a file
// chooser lets the user pick (files, folders, jars and their contents, several at once).
package com.intellij.openapi.fileChooser

class FileChooserDescriptor(
  val chooseFiles: Boolean,
  val chooseFolders: Boolean,
  val chooseJars: Boolean,
  val chooseJarsAsFiles: Boolean,
  val chooseJarContents: Boolean,
  val chooseMultiple: Boolean,
)
