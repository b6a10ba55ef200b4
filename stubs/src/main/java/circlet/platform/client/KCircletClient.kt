// Stand-in for the hosted service SDK's client of one signed-in workspace (circlet.platform.client.KCircletClient):
// its token source, its current token and its API connection.
package circlet.platform.client

class KCircletClient(server: String, val tokenSource: TokenSource) {
  val token get() = tokenSource.current

  val api = ApiClient(server) { tokenSource.token().accessToken }
}
