// Stand-in for the hosted service SDK's state of a dev environment's repository (circlet.rd.api.RdVcsRepositoryStatus).
package circlet.rd.api

data class RdVcsRepositoryStatus(val branch: String)
