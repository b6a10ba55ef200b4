// Stand-in for the hosted service SDK's client description (circlet.platform.api.ClientInfo), sent with API calls.
package circlet.platform.api

data class ClientInfo(val os: ClientOS, val ide: ClientIDE, val ideVersion: String)
