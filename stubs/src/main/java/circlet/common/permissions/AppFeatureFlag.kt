// Stand-in for the hosted service SDK's feature flags of the organization (circlet.common.permissions.AppFeatureFlag).
package circlet.common.permissions

enum class AppFeatureFlag { RdTroubleshootClientLogs }
