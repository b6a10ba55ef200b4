// Stand-in for the hosted service SDK's repository of a dev environment (circlet.rd.api.RdVcsRepository).
package circlet.rd.api

data class RdVcsRepository(val name: String?, val status: RdVcsRepositoryStatus?)
