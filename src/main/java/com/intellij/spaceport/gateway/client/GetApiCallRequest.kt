package com.intellij.spaceport.gateway.client

import java.net.http.HttpRequest

// Configures a request builder for a plain GET API call.
internal val getApiCallRequest: (HttpRequest.Builder) -> HttpRequest.Builder = { builder ->
  builder.GET()
}
