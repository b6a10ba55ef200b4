// Stand-in for the hosted service SDK's client feature flag (circlet.platform.api.ClientSupportFlag).
package circlet.platform.api

open class ClientSupportFlag(val name: String) {
  override fun toString() = name
}
