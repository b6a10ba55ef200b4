// Stand-in for the hosted service SDK's failed API call (runtime.RpcException).
package runtime

class RpcException(val status: Int, message: String) : Exception("[$status] $message")
