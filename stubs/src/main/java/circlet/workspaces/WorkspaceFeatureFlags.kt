// Stand-in for the hosted service SDK's feature flags of a signed-in workspace: the names of those enabled.
package circlet.workspaces

import runtime.reactive.Property

class WorkspaceFeatureFlags(val enabledFeatureFlags: Property<List<String>>)
