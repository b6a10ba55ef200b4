// Stand-in for the hosted service SDK's per-repository branches of a template with several repositories
// (circlet.rd.spaceport.devenv.RepoBranchOverrideVm): the template's repositories and the overrides made; a repository
// without one gets its default branch.
package circlet.rd.spaceport.devenv

import circlet.rd.api.spaceport.RdRepoConnection
import libraries.coroutines.extra.Lifetimed
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import runtime.reactive.derived
import runtime.reactive.mutableProperty

class RepoBranchOverrideVm(owner: Lifetimed, val availableRepos: Property<List<RdRepoConnection>>,
                           private val messages: CreateDevConfBasedDevEnvMessages) : Lifetimed by owner {
  val overrides: MutableProperty<List<RepoBranchOverride>> = mutableProperty(emptyList())

  init {
    availableRepos.forEach(lifetime) { overrides.value = emptyList() }
  }

  /** The repositories that have no override yet. */
  fun remainedRepos(): List<RdRepoConnection> =
    availableRepos.value.filter { repo -> overrides.value.none { it.repoId.value == repo.id } }

  fun addNewOverride() {
    val repo = remainedRepos().firstOrNull() ?: return
    val repoId = mutableProperty(repo.id)
    val placeholder = derived {
      availableRepos.live.firstOrNull { it.id == repoId.live }?.defaultBranch?.let(messages::branch) ?: messages.defaultBranch()
    }
    overrides.value += RepoBranchOverride(repoId, mutableProperty(""), placeholder)
  }

  /** The branch typed for each repository that has one, by repository name. */
  fun branches(): Map<String, String> = overrides.value.mapNotNull { override ->
    val repo = availableRepos.value.firstOrNull { it.id == override.repoId.value } ?: return@mapNotNull null
    override.branch.value.takeIf { it.isNotBlank() }?.let { repo.name to it }
  }.toMap()
}
