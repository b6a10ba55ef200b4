// Stand-in for the IDE's RuntimeConfigurationError (com.intellij.execution.configurations): a run configuration's
// problem that keeps it from running.
package com.intellij.execution.configurations

class RuntimeConfigurationError(message: String) : RuntimeConfigurationException(message)
