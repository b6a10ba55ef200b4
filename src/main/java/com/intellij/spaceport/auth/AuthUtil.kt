package com.intellij.spaceport.auth

import circlet.platform.api.oauth.XScope
import com.intellij.openapi.diagnostic.Logger

/**
 * One logger under the auth category, shared by this package.
 */
internal val LOG: Logger = Logger.getInstance("#com.intellij.spaceport.auth")

/** The scope a token response names; an empty one is every scope. */
fun parseXScope(scope: String): XScope = if (scope.isBlank()) XScope.All else XScope(scope.trim())
