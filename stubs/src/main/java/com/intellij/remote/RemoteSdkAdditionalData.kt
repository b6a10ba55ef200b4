// Stand-in for the IDE's RemoteSdkAdditionalData (com.intellij.remote.RemoteSdkAdditionalData): a remote SDK's
// connection credentials, handed to the case that matches their class.
package com.intellij.remote

interface RemoteSdkAdditionalData {
  val connectionCredentials: Any

  fun switchOnConnectionType(vararg cases: CredentialsCase<*>) {
    @Suppress("UNCHECKED_CAST")
    (cases.firstOrNull { it.credentialsClass.isInstance(connectionCredentials) } as CredentialsCase<Any>?)?.process(connectionCredentials)
  }
}
