package com.intellij.spaceport.gateway.rd

import circlet.rd.api.ide.IdeType

/**
 * The product behind a dev environment's IDE type: a product of the platform, run as the thin client, under its
 * product code; or an external editor (the ones the connector has icons for), opened outside the launcher. Any
 * other type is unknown (null).
 */
object SpaceIdeTypeMapping {
  class IdeProduct(val productCode: String?, val isExternal: Boolean)

  private val platformProductCodes = setOf("IU", "IC", "WS", "PS", "PY", "PC", "GO", "RD", "CL", "RM", "RR", "DS", "DB")
  private val externalEditors = setOf("cursor", "vs_code")

  fun getIdeProduct(ideType: IdeType): IdeProduct? = when {
    ideType.id in platformProductCodes -> IdeProduct(ideType.id, isExternal = false)
    /**
     * External editor ids match regardless of case, while platform codes must match exactly, so
     * "iu" yields null.
     */
    ideType.id.lowercase() in externalEditors -> IdeProduct(null, isExternal = true)
    else -> null
  }

  /**
   * Returns null for external editors as well as for unknown types.
   */
  fun getPlatformProduct(ideType: IdeType): IdeProduct? = getIdeProduct(ideType)?.takeUnless { it.isExternal }
}
