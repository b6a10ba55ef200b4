// Stand-in for the IDE's credential key (com.intellij.credentialStore.CredentialAttributes).
package com.intellij.credentialStore

data class CredentialAttributes(val serviceName: String, val userName: String? = null)

/** The service name of a key of a subsystem. */
fun generateServiceName(subsystem: String, key: String): String = "$subsystem — $key"
