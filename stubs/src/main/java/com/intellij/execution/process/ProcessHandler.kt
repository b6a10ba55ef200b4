// Stand-in for the IDE's ProcessHandler (com.intellij.execution.process.ProcessHandler): a started process whose
// output and end are followed.
package com.intellij.execution.process

open class ProcessHandler(val process: Process)
