// Stand-in for the hosted service SDK's web location (runtime.routing.Location): a path in the service's web UI.
package runtime.routing

open class Location(val path: String) {
  fun absoluteHref(server: String): String = server.trimEnd('/') + "/" + path.trimStart('/')
}
