// Stand-in for the IDE's EmptyProgressIndicator (com.intellij.openapi.progress): a progress indicator that shows
// nothing and can be cancelled.
package com.intellij.openapi.progress

open class EmptyProgressIndicator : ProgressIndicator()
