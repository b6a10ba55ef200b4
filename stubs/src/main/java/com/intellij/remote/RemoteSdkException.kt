// Stand-in for the IDE's RemoteSdkException (com.intellij.remote.RemoteSdkException): a failure to reach or run a
// remote SDK.
package com.intellij.remote

class RemoteSdkException(message: String?, cause: Throwable? = null) : Exception(message, cause)
