/*
 * Names the screens reported with connect and explore click events.
 */
package com.intellij.spaceport.gateway.statistics

enum class GatewayScreen {
  REMOTE_DEVELOPMENT,
  SPACE_WELCOME,
  SPACE_LOGIN
}
