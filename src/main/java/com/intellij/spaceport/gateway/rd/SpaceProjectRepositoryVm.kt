/*
 * Creates a paged, reactive list of project refs owned by lifetime lt. Entries are keyed by id,
 * recent data is loaded, and each page comes from projectsBatch with no search term and no starred
 * filter.
 */
package com.intellij.spaceport.gateway.rd

import circlet.client.api.PR_Project
import circlet.client.pr
import circlet.platform.api.Ref
import circlet.platform.client.KCircletClient
import circlet.platform.client.XPagedListOnFlux
import circlet.platform.client.xPagedListOnFlux
import libraries.coroutines.extra.Lifetime

object SpaceProjectRepositoryVm {
  fun projects(lt: Lifetime, client: KCircletClient): XPagedListOnFlux<Ref<PR_Project>> =
    lt.xPagedListOnFlux(client, keyFn = { it.id }, loadRecent = true) { info ->
      client.pr.projectsBatch(info, term = null, starred = null)
    }
}
