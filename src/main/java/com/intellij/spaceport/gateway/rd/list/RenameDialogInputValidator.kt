/*
 * Accepts rename input of reasonable length.
 */
package com.intellij.spaceport.gateway.rd.list

import com.intellij.openapi.ui.InputValidator

internal class RenameDialogInputValidator : InputValidator {
  /**
   * Null gives a null length, which is outside 1..256.
   */
  override fun checkInput(inputString: String?): Boolean = inputString?.trim()?.length in 1..256

  override fun canClose(inputString: String?): Boolean = true
}
