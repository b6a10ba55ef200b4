// Stand-in for the hosted service SDK's entity reference (circlet.platform.api.Ref): an id and the record the
// server sent for it.
package circlet.platform.api

class Ref<out T>(val id: String, internal val record: T)
