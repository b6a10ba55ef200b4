package com.intellij.spaceport.gateway.rd.list

import circlet.client.api.PR_Project
import circlet.platform.api.Ref
import circlet.platform.client.resolve
import circlet.rd.api.Rd_Workspace

class SpaceGatewayRdListFilter(private val textFilter: String, private val projectFilter: Ref<PR_Project>?) {

    fun check(devEnv: Rd_Workspace): Boolean {
        return checkTextFilter(devEnv) && checkProjectRepositoryFilter(devEnv)
    }

    private fun checkTextFilter(devEnv: Rd_Workspace): Boolean {
        // Case-sensitive substring match; an empty filter text matches every workspace.
        return devEnv.name.contains(textFilter)
    }

    private fun checkProjectRepositoryFilter(devEnv: Rd_Workspace): Boolean {
        // A null project filter means no project restriction.
        if (projectFilter == null) return true

        // The project reference is resolved on every check, once per workspace tested.
        val filterProjectId = projectFilter.resolve().id
        return devEnv.projectId == filterProjectId
    }
}
