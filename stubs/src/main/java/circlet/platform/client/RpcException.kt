// Stand-in for the hosted service SDK's failed API call (circlet.platform.client.RpcException).
package circlet.platform.client

class RpcException(val status: Int, message: String) : Exception("[$status] $message")
