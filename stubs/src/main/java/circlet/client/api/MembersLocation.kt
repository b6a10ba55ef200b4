// Stand-in for the hosted service SDK's members page location (circlet.client.api.MembersLocation) and one member's
// pages.
package circlet.client.api

import runtime.routing.Location

class MembersLocation : Location("m") {
  fun member(username: String): MemberLocation = MemberLocation("$path/$username")
}

class MemberLocation(path: String) : Location(path) {
  fun rdUserEnvVars(): Location = Location("$path/rd/env-vars")
}
