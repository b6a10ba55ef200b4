/*
 * Header name-value pairs and Authorization values for HTTP requests.
 */
package com.intellij.docker.agent.util

import java.util.Base64

val JSON_CONTENT_TYPE: Pair<String, String> = "Content-Type" to "application/json"

val FORM_CONTENT_TYPE: Pair<String, String> = "Content-Type" to "application/x-www-form-urlencoded"

/**
 * Base64 of the UTF-8 bytes of `username:password`, as the Basic scheme sends it.
 */
fun basicAuth(username: String, password: String): String =
  "Basic " + Base64.getEncoder().encodeToString("$username:$password".toByteArray())

fun bearerAuth(token: String): String = "Bearer $token"
