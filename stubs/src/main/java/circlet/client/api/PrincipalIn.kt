// Stand-in for the hosted service SDK's principal a permission is checked for (circlet.client.api.PrincipalIn).
package circlet.client.api

sealed class PrincipalIn {
  class Profile(val profile: ProfileIdentifier) : PrincipalIn()
}
