// Stand-in for the hosted service SDK's API grant (circlet.grant): a flag the client tells the server it supports.
package circlet

import circlet.platform.api.ClientSupportFlag

data class ApiGrant(val flag: ClientSupportFlag)

fun grant(flag: ClientSupportFlag): ApiGrant = ApiGrant(flag)
