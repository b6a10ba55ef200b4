// Stand-in for the hosted service SDK's data model registration of deleted entities (registerArenaTombstones).
package circlet.client.api.impl.tombstones

fun registerArenaTombstones(arenasRegistry: MutableSet<String>) {
  arenasRegistry += "client.tombstones"
}
