/*
 * Application-level persistent settings component whose state the platform stores in
 * SpaceportServer.xml under the tools settings category. Each property reads from and writes to
 * the current state object directly, so callers always see whatever state was last loaded or
 * assigned.
 */
package com.intellij.spaceport.gateway.spaceport

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.spaceport.settings.AbstractSpaceSettings
import com.intellij.spaceport.settings.SpacePermissionsStorage
import com.intellij.spaceport.settings.SpaceServerSettings

/**
 * The platform uses the state name and the file name to find saved settings, so changing either
 * one leaves previously stored values unread.
 */
@State(
  name = "SpaceportServerConfigurable",
  storages = [Storage(value = "SpaceportServer.xml", roamingType = RoamingType.DEFAULT)],
  category = SettingsCategory.TOOLS
)
class SpaceportSettings : SimplePersistentStateComponent<SpaceportSettingsState>(SpaceportSettingsState()), AbstractSpaceSettings {

  companion object {
    /**
     * Looks the service up through the application on every call instead of caching it.
     */
    fun getInstance(): SpaceportSettings = ApplicationManager.getApplication().getService(SpaceportSettings::class.java)
  }

  override var serverSettings: SpaceServerSettings
    get() = state.serverSettings
    set(serverSettings) {
      state.serverSettings = serverSettings
    }

  override var permissionsStorage: SpacePermissionsStorage
    get() = state.permissionsStorage
    set(permissionsStorage) {
      state.permissionsStorage = permissionsStorage
    }

  var newDevEnvStorage: SpaceportNewDevEnvStorage
    get() = state.newDevEnvStorage
    set(newDevEnvStorage) {
      state.newDevEnvStorage = newDevEnvStorage
    }

}
