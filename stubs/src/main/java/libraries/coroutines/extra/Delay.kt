// Stand-in for the hosted service SDK's delay (libraries.coroutines.extra.delay).
package libraries.coroutines.extra

suspend fun delay(millis: Long) = kotlinx.coroutines.delay(millis)
