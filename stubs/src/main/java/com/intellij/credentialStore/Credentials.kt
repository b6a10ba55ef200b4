// Stand-in for the IDE's credentials (com.intellij.credentialStore.Credentials).
package com.intellij.credentialStore

/**
 * Equality is identity here, unlike the IDE's class, which compares user name and password.
 */
class Credentials(val userName: String?, val password: CharArray?) {
  constructor(userName: String?, password: String?) : this(userName, password?.toCharArray())

  val passwordAsString: String? get() = password?.let { String(it) }
}
