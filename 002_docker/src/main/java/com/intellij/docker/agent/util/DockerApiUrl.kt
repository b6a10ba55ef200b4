package com.intellij.docker.agent.util

fun String.fixApiUrlSchema(): String {
  return when {
    this.startsWith(HTTP_URL_SCHEMA) -> TCP_URL_SCHEMA + this.substring(HTTP_URL_SCHEMA.length)
    this.startsWith(HTTPS_URL_SCHEMA) -> TCP_URL_SCHEMA + this.substring(HTTPS_URL_SCHEMA.length)
    else -> this
  }
}

private const val HTTP_URL_SCHEMA = "http://"

private const val HTTPS_URL_SCHEMA = "https://"

private const val TCP_URL_SCHEMA = "tcp://"
