// Stand-in for the hosted service SDK's repositories of a dev environment (circlet.rd.api.RdVcsData): the main
// repository's name and each repository with its current branch.
package circlet.rd.api

data class RdVcsData(val repoName: String, val repositories: List<RdVcsRepository>)
