// Stand-in for the IDE's TargetEnvironmentConfiguration (com.intellij.execution.target): a named run target of a
// target type, with its language runtimes, checked before it is used.
package com.intellij.execution.target

import com.intellij.execution.configurations.RuntimeConfigurationException

abstract class TargetEnvironmentConfiguration(val typeId: String) {
  var displayName: String = ""

  abstract var projectRootOnTarget: String

  /** The language runtimes configured on this target. */
  val runtimes = Runtimes()

  class Runtimes {
    private val configs = mutableListOf<LanguageRuntimeConfiguration>()
    fun addConfig(config: LanguageRuntimeConfiguration) { configs += config }
    fun resolvedConfigs(): List<LanguageRuntimeConfiguration> = configs.toList()
  }

  @Throws(RuntimeConfigurationException::class)
  open fun validateConfiguration() {}
}
