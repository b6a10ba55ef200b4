package com.intellij.spaceport.ui

import kotlinx.coroutines.CoroutineScope
import runtime.x.XBasicFlux

// Loads the next portion of the list.
internal class XListNextPageLoader(
    internal val xList: XBasicFlux<*>
) : suspend (CoroutineScope) -> Unit {

    /**
     * Called once the scroll threshold is reached; the scope goes unused, and the request goes to
     * the list.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Checks for a load in flight and for more pages are made by the caller.
        xList.more()
    }
}
