// Stand-in for the hosted service SDK's failure of an API call (runtime.RpcFailure, message()): the server's answer,
// whose error description is the text shown.
package runtime

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

class RpcFailure(val answer: String)

fun RpcFailure.message(): String =
  runCatching { (Json.parseToJsonElement(answer).jsonObject["error_description"] as JsonPrimitive).content }.getOrDefault(answer)
