package com.intellij.spaceport.settings

/**
 * The permissions kept with the settings.
 */
class SpacePermissionsStorage
