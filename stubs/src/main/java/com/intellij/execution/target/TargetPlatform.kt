// Stand-in for the IDE's TargetPlatform (com.intellij.execution.target.TargetPlatform): the platform a target runs.
package com.intellij.execution.target

import com.intellij.execution.Platform

data class TargetPlatform(val platform: Platform = Platform.UNIX)
