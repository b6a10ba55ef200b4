// Stand-in for the IDE's TargetEnvironmentConfiguration (com.intellij.execution.target): a named run target of a
// target type, checked before it is used.
package com.intellij.execution.target

import com.intellij.execution.configurations.RuntimeConfigurationException

abstract class TargetEnvironmentConfiguration(val typeId: String) {
  var displayName: String = ""

  abstract var projectRootOnTarget: String

  @Throws(RuntimeConfigurationException::class)
  open fun validateConfiguration() {}
}
