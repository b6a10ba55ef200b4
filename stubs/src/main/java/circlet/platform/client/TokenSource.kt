// Stand-in for the hosted service SDK's token source: the workspace's access token, refreshed through [refresh] when
// it has expired; the refreshed token is handed to [onRefreshed] (which keeps it).
package circlet.platform.client

import circlet.platform.api.oauth.TokenInfo
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TokenSource(
  current: TokenInfo,
  private val refresh: suspend (TokenInfo) -> TokenInfo,
  private val onRefreshed: suspend (TokenInfo) -> Unit,
) {
  private val mutex = Mutex()

  /** The token last handed out (or refreshed). */
  @Volatile
  var current: TokenInfo = current
    private set

  suspend fun token(): TokenInfo = mutex.withLock {
    if (current.isExpired) {
      current = refresh(current)
      onRefreshed(current)
    }
    current
  }
}
