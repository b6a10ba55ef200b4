/*
 * Holds the connector's persisted state as one BaseState: the server settings, the stored
 * permissions and the storage for new dev environments.
 */
package com.intellij.spaceport.gateway.spaceport

import com.intellij.openapi.components.BaseState
import com.intellij.spaceport.settings.SpacePermissionsStorage
import com.intellij.spaceport.settings.SpaceServerSettings

class SpaceportSettingsState : BaseState() {
  var serverSettings: SpaceServerSettings = SpaceServerSettings()
  var permissionsStorage: SpacePermissionsStorage = SpacePermissionsStorage()
  var newDevEnvStorage: SpaceportNewDevEnvStorage = SpaceportNewDevEnvStorage()
}
