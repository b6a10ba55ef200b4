package com.intellij.spaceport.components

import circlet.platform.api.ApiFlagChecker
import circlet.platform.api.ClientSupportFlag
import platform.common.ApiGrantContext
import runtime.mutableUi

/**
 * A flag is supported when it is granted in the UI context (SpaceWorkspaceManagerFactory registers the supported ones).
 */
class IdeApiFlagChecker : ApiFlagChecker {
  /**
   * With no UI context or no grant context, every flag is unsupported.
   */
  override fun isSupported(flag: ClientSupportFlag): Boolean =
    mutableUi?.get(ApiGrantContext.Key)?.grants.orEmpty().any { it.flag == flag }
}
