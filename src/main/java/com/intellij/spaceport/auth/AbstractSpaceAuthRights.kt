package com.intellij.spaceport.auth

import com.intellij.spaceport.settings.AbstractSpaceSettings

/**
 * What the signed-in user may do, kept with the connector's settings.
 */
abstract class AbstractSpaceAuthRights {
  /**
   * The settings these rights belong to; each connector returns its own.
   */
  abstract fun settings(): AbstractSpaceSettings
}
