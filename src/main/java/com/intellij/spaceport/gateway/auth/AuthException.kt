/*
 * Exception type that takes only a message string, with no cause.
 */
package com.intellij.spaceport.gateway.auth

class AuthException : Exception {
  constructor(message: String) : super(message)
}
