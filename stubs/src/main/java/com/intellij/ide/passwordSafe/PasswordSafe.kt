// Stand-in for the IDE's password safe (com.intellij.ide.passwordSafe.PasswordSafe): kept in memory for this process.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.util.concurrent.ConcurrentHashMap

class PasswordSafe {
  private val entries = ConcurrentHashMap<String, Credentials>()

  /** A null password removes the entry. */
  fun setPassword(attributes: CredentialAttributes, password: String?) {
    if (password == null) entries.remove(attributes.serviceName)
    else entries[attributes.serviceName] = Credentials(attributes.userName, password)
  }

  fun get(attributes: CredentialAttributes): Credentials? = entries[attributes.serviceName]

  fun getAsync(attributes: CredentialAttributes): Promise<Credentials?> = AsyncPromise<Credentials?>().apply { setResult(get(attributes)) }

  /** The service names of the entries held. */
  fun serviceNames(): Set<String> = entries.keys.toSet()

  companion object {
    val instance = PasswordSafe()
  }
}
