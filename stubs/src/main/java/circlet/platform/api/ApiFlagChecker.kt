// Stand-in for the hosted service SDK's flag checker (circlet.platform.api.ApiFlagChecker): tells which API flags the
// client supports.
package circlet.platform.api

interface ApiFlagChecker {
  fun isSupported(flag: ClientSupportFlag): Boolean
}
