// Stand-in for the hosted service SDK's web navigator (circlet.client.api.Navigator): the web UI's locations.
package circlet.client.api

import runtime.routing.Location

object Navigator {
  val ns = NamespacesLocation()
  val m = MembersLocation()
}

class NamespacesLocation : Location("p") {
  fun project(key: ProjectKey): ProjectLocation = ProjectLocation("$path/${key.key}")
}
