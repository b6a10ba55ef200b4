// Stand-in for the IDE's check of a text typed into an input dialog (com.intellij.openapi.ui.InputValidator).
package com.intellij.openapi.ui

interface InputValidator {
  fun checkInput(inputString: String?): Boolean

  fun canClose(inputString: String?): Boolean
}
