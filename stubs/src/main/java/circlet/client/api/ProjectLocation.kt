// Stand-in for the hosted service SDK's project page location (circlet.client.api.ProjectLocation).
package circlet.client.api

import runtime.routing.Location

class ProjectLocation(path: String) : Location(path)
