// Stand-in for the hosted service SDK's logger shortcuts (libraries.klogging.logger): the logger of a class named by
// its type, or of the object it is called in.
package libraries.klogging

inline fun <reified T : Any> logger(): KLogger = KLoggers.logger(T::class)

fun Any.logger(): KLogger = KLoggers.logger(this::class)
