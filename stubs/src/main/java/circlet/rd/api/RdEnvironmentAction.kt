// Stand-in for the hosted service SDK's actions on a dev environment (circlet.rd.api.RdEnvironmentAction).
package circlet.rd.api

enum class RdEnvironmentAction { ACTIVATE, REACTIVATE, STOP, DELETE }
