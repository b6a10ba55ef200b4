// Stand-in for the hosted service SDK's service of the signed-in user's dev environments
// (circlet.rd.api.impl.rdPersonalWorkspacesService): calls <server>/api/sdk/rd-personal-workspaces/list. The channel
// gives the projects with environments of the user, then, polling the server on the UI thread, an update for each
// environment that appears or changes (its live record takes the change first).
package circlet.rd.api.impl

import circlet.platform.api.Ref
import circlet.platform.client.ApiClient
import circlet.platform.client.property
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.impl.RdPersonalWorkspacesService.PersonalWorkspacesUpdate
import circlet.rd.api.impl.RdPersonalWorkspacesService.ProjectWorkspaces
import circlet.rd.api.RdWorkspaceState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.launch
import runtime.ui

class RdPersonalWorkspacesService(private val api: ApiClient) {
  class ProjectWorkspaces(val projectId: String)
  class PersonalWorkspacesUpdate(val projectId: String, val workspaceRef: Ref<Rd_Workspace>)
  class Initial(val items: List<ProjectWorkspaces>)
  class PersonalWorkspacesChannel(val initial: Initial, val channel: ReceiveChannel<PersonalWorkspacesUpdate>)

  private suspend fun list(): List<Rd_Workspace> = api.list("rd-personal-workspaces/list", Rd_Workspace.serializer())

  suspend fun getPersonalWorkspacesChannel(lifetime: Lifetime, filter: Any?, sort: Any?, batch: Any?, search: Any?,
                                           version: Int): PersonalWorkspacesChannel {
    var known = list().associateBy { it.id }
    val projects = known.values.filter { it.state != RdWorkspaceState.Deleted && it.state != RdWorkspaceState.Deleting }.map { it.projectId }.distinct().map(::ProjectWorkspaces)
    val channel = Channel<PersonalWorkspacesUpdate>(Channel.UNLIMITED)
    lifetime.launch(ui) {
      while (true) {
        kotlinx.coroutines.delay(POLL_MILLIS)
        val now = list().associateBy { it.id }
        now.values.filter { known[it.id] != it }.forEach {
          property(it)
          channel.send(PersonalWorkspacesUpdate(it.projectId, Ref(it.id, it)))
        }
        known = now
      }
    }
    lifetime.add { channel.close() }
    return PersonalWorkspacesChannel(Initial(projects), channel)
  }

  private companion object {
    const val POLL_MILLIS = 200L
  }
}

fun rdPersonalWorkspacesService(api: ApiClient): RdPersonalWorkspacesService = RdPersonalWorkspacesService(api)
