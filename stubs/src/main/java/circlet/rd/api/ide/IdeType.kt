// Stand-in for the hosted service SDK's IDE type of a dev environment (its id, such as IU).
package circlet.rd.api.ide

data class IdeType(val id: String)
