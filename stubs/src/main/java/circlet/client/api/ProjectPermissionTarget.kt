// Stand-in for the hosted service SDK's project a permission is checked in (circlet.client.api.ProjectPermissionTarget).
package circlet.client.api

class ProjectPermissionTarget(val project: ProjectIdentifier)
