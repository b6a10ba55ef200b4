// Stand-in for the hosted service SDK's dev-environment registration of deleted entities.
package circlet.rd.api.impl.tombstones

fun registerArenaTombstones(arenasRegistry: MutableSet<String>) {
  arenasRegistry += "rd.tombstones"
}
