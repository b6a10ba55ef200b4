/*
 * Describes one repository entry: its project reference, read-permission flag and name.
 */
package com.intellij.spaceport.gateway.rd.repository

import circlet.client.api.PR_Project
import circlet.platform.api.Ref

data class SpaceProjectRepository(val project: Ref<PR_Project>, val hasPermission: Boolean, val name: String) {
  override fun toString(): String = name
}
