// Stand-in for the hosted service SDK's state of a template's pool of ready environments (circlet.rd.api.RdHotPoolState).
package circlet.rd.api

enum class RdHotPoolState { Disabled, Ready, ReadyFromStopped, Initializing, ScheduleUnmatched, WarmupUnmatched, BranchUnmatched, Unexpected }
