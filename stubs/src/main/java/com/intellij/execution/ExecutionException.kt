// Stand-in for the IDE's ExecutionException (com.intellij.execution.ExecutionException): a process could not be run.
package com.intellij.execution

open class ExecutionException(message: String?, cause: Throwable? = null) : Exception(message, cause)
