// Stand-in for the hosted service SDK's signed-in workspace (circlet.workspaces.Workspace): one server, its client,
// and a lifetime that ends on sign-out.
package circlet.workspaces

import circlet.platform.client.KCircletClient
import libraries.coroutines.extra.Lifetime

class Workspace(val server: String, val lifetime: Lifetime, val client: KCircletClient)
