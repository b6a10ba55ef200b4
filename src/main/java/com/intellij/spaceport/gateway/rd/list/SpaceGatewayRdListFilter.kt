/*
 * Decides whether a workspace passes the current filters. Its name must contain the text filter,
 * and if a project filter is set, its projectId must equal that project's id.
 */
package com.intellij.spaceport.gateway.rd.list

import circlet.client.api.PR_Project
import circlet.platform.api.Ref
import circlet.platform.client.resolve
import circlet.rd.api.Rd_Workspace

class SpaceGatewayRdListFilter(
    private val textFilter: String,
    private val projectFilter: Ref<PR_Project>?
) {

    fun check(devEnv: Rd_Workspace): Boolean {
        return checkTextFilter(devEnv) && checkProjectRepositoryFilter(devEnv)
    }

    private fun checkTextFilter(devEnv: Rd_Workspace): Boolean {
        // The match is case-sensitive, and an empty textFilter matches every name.
        return devEnv.name.contains(textFilter)
    }

    private fun checkProjectRepositoryFilter(devEnv: Rd_Workspace): Boolean {
        if (projectFilter == null) return true
        val filterProjectId = projectFilter.resolve().id
        return devEnv.projectId == filterProjectId
    }
}
