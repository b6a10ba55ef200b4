package com.intellij.spaceport.gateway.ui

import com.intellij.openapi.util.registry.Registry
import java.util.MissingResourceException

/**
 * Where an "explore" link was clicked.
 */
enum class SpaceGatewayExplorePlace {
  LOGIN,
  MAIN_SPACE,
  MAIN_GATEWAY,
}

/** The service's explore page on the default server, tagged with the place the link was clicked in. */
fun getExploreUrl(place: SpaceGatewayExplorePlace): String {
  val server = try {
    Registry.stringValue("gateway.codecanvas.connector.default.url")
  }
  catch (e: MissingResourceException) {
    ""
  }
  // Trailing slashes are trimmed so the path has no double slash. For example, server S/ with
  // MAIN_SPACE gives S/explore?place=main_space.
  return "${server.trimEnd('/')}/explore?place=${place.name.lowercase()}"
}
