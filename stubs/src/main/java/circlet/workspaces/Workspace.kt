// Stand-in for the hosted service SDK's signed-in workspace (circlet.workspaces.Workspace): one server, its client,
// a lifetime that ends on sign-out, the signed-in member and the feature flags enabled (read from the server on first
// use).
package circlet.workspaces

import circlet.client.api.TD_MemberProfile
import circlet.platform.client.ApiClient
import circlet.platform.client.KCircletClient
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.buildJsonObject
import libraries.coroutines.extra.Lifetime
import runtime.reactive.Property
import runtime.reactive.property

class Workspace(val server: String, val lifetime: Lifetime, val client: KCircletClient) {
  val me: Property<TD_MemberProfile> by lazy {
    runBlocking { ApiClient.json.decodeFromJsonElement(TD_MemberProfile.serializer(), client.api.call("users/me", buildJsonObject {})) }.property()
  }

  val featureFlags: WorkspaceFeatureFlags by lazy {
    WorkspaceFeatureFlags(runBlocking {
      client.api.list("feature-flags/enabled", String.serializer())
    }.property())
  }
}
