// Stand-in for the IDE's ServerRuntimeException (com.intellij.remoteServer.util): a failure of a call to a server.
package com.intellij.remoteServer.util

open class ServerRuntimeException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
  constructor(cause: Throwable) : this(cause.message, cause)
}
