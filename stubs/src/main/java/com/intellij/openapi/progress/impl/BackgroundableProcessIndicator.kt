// Stand-in for the IDE's BackgroundableProcessIndicator (com.intellij.openapi.progress.impl): the progress of a
// background task.
package com.intellij.openapi.progress.impl

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task

class BackgroundableProcessIndicator(val task: Task.Backgroundable) : ProgressIndicator()
