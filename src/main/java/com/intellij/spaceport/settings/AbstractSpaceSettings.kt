package com.intellij.spaceport.settings

/**
 * The settings of a hosted-service connector.
 */
interface AbstractSpaceSettings {
  /**
   * SpaceServerSettings is an immutable data class, so changes are made by assigning a copy.
   */
  var serverSettings: SpaceServerSettings
  var permissionsStorage: SpacePermissionsStorage
}
