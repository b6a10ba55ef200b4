// Stand-in for the hosted service SDK's way of naming a user in a call (circlet.client.api.ProfileIdentifier).
package circlet.client.api

sealed class ProfileIdentifier(val text: String) {
  object Me : ProfileIdentifier("me")
}
