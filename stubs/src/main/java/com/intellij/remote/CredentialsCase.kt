// Stand-in for the IDE's CredentialsCase (com.intellij.remote.CredentialsCase): what to do with a remote SDK's
// credentials when they are of this case's class.
package com.intellij.remote

interface CredentialsCase<T> {
  val credentialsClass: Class<T>

  fun process(credentials: T)
}
