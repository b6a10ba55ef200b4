// Stand-in for the hosted service SDK's logger (libraries.klogging.KLogger): hands each message to its back end.
package libraries.klogging

class KLogger(private val base: BaseLogger) : BaseLogger by base
