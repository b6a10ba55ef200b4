/*
 * Resolves a repository's project reference to get that project's key.
 */
package com.intellij.spaceport.gateway.rd.repository

import circlet.client.api.ProjectKey
import circlet.platform.client.resolve

fun SpaceProjectRepository.projectKey(): ProjectKey {
  return this.project.resolve().key
}
