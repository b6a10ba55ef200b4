// Stand-in for the hosted service SDK's permission check (circlet.client.api.impl.permissionChecker): calls
// <server>/api/sdk/permissions/check.
package circlet.client.api.impl

import circlet.client.api.PrincipalIn
import circlet.client.api.ProjectPermissionTarget
import circlet.platform.client.ApiClient
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.put

class PermissionChecker(private val api: ApiClient) {
  /** Whether [principal] holds the right [rightCode] in [target]'s project. */
  suspend fun checkPermission(principal: PrincipalIn, rightCode: String, target: ProjectPermissionTarget): Boolean =
    api.call("permissions/check", buildJsonObject {
      put("principal", (principal as PrincipalIn.Profile).profile.text); put("right", rightCode); put("project", target.project.text)
    }).jsonPrimitive.boolean
}

fun ApiClient.permissionChecker(): PermissionChecker = PermissionChecker(this)
