// Stand-in for the hosted service SDK's owner filter of environment lists (circlet.rd.api.RdWorkspaceOwnerFilter).
package circlet.rd.api

enum class RdWorkspaceOwnerFilter { OwnedByMe, All }
