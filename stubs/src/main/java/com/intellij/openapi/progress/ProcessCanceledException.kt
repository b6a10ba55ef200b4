// Stand-in for the IDE's ProcessCanceledException (com.intellij.openapi.progress): a task's progress was cancelled.
package com.intellij.openapi.progress

class ProcessCanceledException : RuntimeException()
