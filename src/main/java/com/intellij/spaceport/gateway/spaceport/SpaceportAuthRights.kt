/*
 * Binds the shared auth-rights logic to this plugin's application-level settings instance.
 */
package com.intellij.spaceport.gateway.spaceport

import com.intellij.spaceport.auth.AbstractSpaceAuthRights

object SpaceportAuthRights : AbstractSpaceAuthRights() {
  override fun settings(): SpaceportSettings =
    SpaceportSettings.getInstance()

}
