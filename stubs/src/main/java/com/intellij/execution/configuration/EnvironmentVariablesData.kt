// Stand-in for the IDE's EnvironmentVariablesData (com.intellij.execution.configuration): user environment variables
// and whether the parent's environment is passed on as well.
package com.intellij.execution.configuration

class EnvironmentVariablesData private constructor(val envs: Map<String, String>, val isPassParentEnvs: Boolean) {
  companion object {
    @JvmStatic
    fun create(envs: Map<String, String>, passParentEnvs: Boolean) = EnvironmentVariablesData(LinkedHashMap(envs), passParentEnvs)
  }
}
