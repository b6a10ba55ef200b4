package com.intellij.spaceport.ui

import kotlinx.coroutines.CoroutineScope
import runtime.x.XFilteredListState

// Loads the next portion of the filtered list.
internal class XFilteredListNextPageLoader(
    internal val xList: XFilteredListState<*>
) : suspend (CoroutineScope) -> Unit {

    /**
     * Called once the scroll threshold is reached; the scope goes unused, and the request goes to
     * the filtered list.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The caller decides whether a load may start; this only asks for more.
        xList.more()
    }
}
