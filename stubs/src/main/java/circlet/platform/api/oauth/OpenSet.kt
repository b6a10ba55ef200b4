// Stand-in for the hosted service SDK's OpenSet (circlet.platform.api.oauth.OpenSet): a set of flags.
package circlet.platform.api.oauth

class OpenSet<out T>(val items: Set<T>) {
  companion object {
    val None: OpenSet<Nothing> = OpenSet(emptySet())
  }
}
