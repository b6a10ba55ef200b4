/*
 * Persists string and JSON values for one server in the IDE's PasswordSafe, with a separate
 * credential entry for each key; JSON values are stored as their text form.
 */
package com.intellij.spaceport.utils

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.credentialStore.Credentials
import com.intellij.credentialStore.generateServiceName
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.spaceport.ui.cleanupUrl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import libraries.coroutines.extra.Lifetime

import runtime.json.JsonElement
import runtime.json.jsonElement
import runtime.json.text
import runtime.persistence.Persistence

class SpaceCredentialPersistence(private val server: String) : Persistence {
  override suspend fun putJson(key: String, value: JsonElement) = put(key, value.text())
  override suspend fun getJson(key: String): JsonElement? = get(key)?.let { it.jsonElement() }

  override suspend fun put(key: String, value: String) {
    // The write runs on the Default dispatcher rather than in the caller's context.
    withContext(Dispatchers.Default) { PasswordSafe.instance.setPassword(createCredentialAttributes(key), value) }
  }

  override suspend fun get(key: String): String? {
    val ca = createCredentialAttributes(key)
    // The async lookup is awaited here, and a missing entry gives null.
    return PasswordSafe.instance.getAsync(ca).unwrap<Credentials?>()?.passwordAsString
  }

  override suspend fun delete(key: String) {
    // Storing a null password removes the entry for this key.
    PasswordSafe.instance.setPassword(createCredentialAttributes(key), null)
  }

  override suspend fun clear() {}

  override fun forEach(lifetime: Lifetime, key: String, callback: (String) -> Unit) {
    TODO("not implemented")
  }

  override suspend fun getAllKeys(): List<String> {
    TODO("not implemented")
  }

  private fun createCredentialAttributes(key: String): CredentialAttributes {
    // Scoping the name by the cleaned server URL keeps the same key on different servers apart.
    return CredentialAttributes(generateServiceName("CodeCanvas", "${cleanupUrl(server)}-$key"))
  }
}
