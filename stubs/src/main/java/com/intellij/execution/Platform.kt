// Stand-in for the IDE's Platform (com.intellij.execution.Platform): the operating system family of a target.
package com.intellij.execution

enum class Platform { UNIX, WINDOWS }
