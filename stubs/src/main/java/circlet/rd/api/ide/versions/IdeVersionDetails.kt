// Stand-in for the hosted service SDK's IDE version of a dev environment: its display name and build number.
package circlet.rd.api.ide.versions

data class IdeVersionDetails(val versionDisplayName: String, val build: String)
