// Stand-in for the hosted service SDK's failed API call (runtime.RpcException): the status and the server's answer.
package runtime

class RpcException(val status: Int, private val answer: String) : Exception("[$status] $answer") {
  val failure: RpcFailure get() = RpcFailure(answer)
}
