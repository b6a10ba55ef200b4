// Stand-in for the hosted service SDK's dev-environment data model registration (circlet.rd.api.impl.registerArenas).
package circlet.rd.api.impl

fun registerArenas(arenasRegistry: MutableSet<String>) {
  arenasRegistry += "rd"
}
