// Stand-in for the hosted service SDK's server record (circlet.platform.api.ARecord): an entity with an id.
package circlet.platform.api

interface ARecord {
  val id: String
}
