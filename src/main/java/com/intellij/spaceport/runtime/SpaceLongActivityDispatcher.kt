package com.intellij.spaceport.runtime

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** Where long, blocking work of the hosted-service client runs. */
val spaceLongActivityDispatcher: CoroutineContext = Dispatchers.IO
