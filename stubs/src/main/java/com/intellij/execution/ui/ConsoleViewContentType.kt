// Stand-in for the IDE's ConsoleViewContentType (com.intellij.execution.ui): the kind of a text printed to a console.
package com.intellij.execution.ui

enum class ConsoleViewContentType { NORMAL_OUTPUT, SYSTEM_OUTPUT, ERROR_OUTPUT }
