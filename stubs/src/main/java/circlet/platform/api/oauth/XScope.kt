// Stand-in for the hosted service SDK's OAuth scope (circlet.platform.api.oauth.XScope).
package circlet.platform.api.oauth

class XScope(val text: String) {
  override fun toString() = text

  companion object {
    val All = XScope("**")
  }
}
