/*
 * Builds web URLs for the Space server. Some come from Navigator locations made absolute against
 * the server stored in SpaceportSettings. Others are joined as plain strings from a server passed
 * in, plus environment, report or devEnv ids.
 */
package com.intellij.spaceport.utils

import circlet.client.api.MembersLocation
import circlet.client.api.Navigator
import circlet.client.api.ProjectKey
import circlet.client.api.ProjectLocation
import circlet.client.api.TD_MemberProfile

import com.intellij.spaceport.gateway.spaceport.SpaceportSettings
import runtime.routing.Location

object SpaceUrls {
  fun ns(projectKey: ProjectKey): ProjectLocation {
    return Navigator.ns.project(projectKey)
  }

  private fun m(): MembersLocation {
    return Navigator.m
  }

  fun rdUserEnvironmentVariables(user: TD_MemberProfile): String {
    // This URL resolves against the server from settings, not against a server passed by the
    // caller.
    return m().member(user.username).rdUserEnvVars().toUrl()
  }

  // Helper method to convert Location to URL string
  fun Location.toUrl(): String = absoluteHref(server())

  fun rd(server: String, id: String): String {
    // The server string is joined as given, so it must not end with a slash, or the path gets a
    // double one.
    return "$server/all-ns/rd/environment/$id"
  }

  fun rdIdeLogs(server: String, devEnvTid: String): String {
    // Differs from rdContainerLogs only by the ideLogs=true query.
    return "$server/rd/devEnv/$devEnvTid/logs?ideLogs=true"
  }

  fun rdContainerLogs(server: String, devEnvTid: String): String {
    return "$server/rd/devEnv/$devEnvTid/logs"
  }

  fun rdClientTroubleshootLogs(server: String, reportId: String, devEnvTid: String): String {
    return "$server/rd/$devEnvTid/troubleshoot/$reportId/client"
  }

  fun rdHostTroubleshootLogs(server: String, reportId: String, devEnvTid: String): String {
    return "$server/rd/$devEnvTid/troubleshoot/$reportId/host"
  }

  fun rdPersonalParameters(server: String): String {
    return "$server/preferences/personal-params"
  }

  /**
   * Settings are read on every call.
   */
  private fun server(): String = SpaceportSettings.getInstance().serverSettings.server
}
