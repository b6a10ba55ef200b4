// Stand-in for the hosted service SDK's data model registration (circlet.client.api.impl.registerArenas).
package circlet.client.api.impl

fun registerArenas(arenasRegistry: MutableSet<String>) {
  arenasRegistry += "client"
}
