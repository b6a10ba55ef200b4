// Stand-in for the IDE's ValidationInfoBuilder (com.intellij.openapi.ui.validation): makes the problems a UI DSL cell's
// validation reports.
package com.intellij.openapi.ui.validation

import com.intellij.openapi.ui.ValidationInfo

class ValidationInfoBuilder {
  fun error(message: String): ValidationInfo = ValidationInfo(message)
}
