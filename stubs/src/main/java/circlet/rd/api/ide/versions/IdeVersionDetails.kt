// Stand-in for the hosted service SDK's IDE version (circlet.rd.api.ide.versions.IdeVersionDetails): its name as
// shown and its build number.
package circlet.rd.api.ide.versions

@kotlinx.serialization.Serializable
data class IdeVersionDetails(val versionDisplayName: String, val build: String)
