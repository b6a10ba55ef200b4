// Stand-in for the launcher's connection requestor (com.jetbrains.gateway.api.ConnectionRequestor): who asked for a
// connection.
package com.jetbrains.gateway.api

class ConnectionRequestor private constructor(private val name: String) {
  fun name(): String = name

  override fun toString() = name

  companion object {
    val External = ConnectionRequestor("External")
  }
}
