// Stand-in for the IDE's TargetedCommandLine (com.intellij.execution.target): a command to run on a target, with its
// working folder and environment variables (paths already those of the target).
package com.intellij.execution.target

class TargetedCommandLine(
  private val commands: List<String>,
  val workingDirectory: String? = null,
  val environmentVariables: Map<String, String> = emptyMap(),
) {
  fun collectCommandsSynchronously(): List<String> = commands
}
