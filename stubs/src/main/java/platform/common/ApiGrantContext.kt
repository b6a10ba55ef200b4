// Stand-in for the hosted service SDK's grant context (platform.common.ApiGrantContext): the grants carried in the UI
// coroutine context.
package platform.common

import circlet.ApiGrant
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ApiGrantContext(val grants: Set<ApiGrant>) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<ApiGrantContext>
}
