// Stand-in for the hosted service SDK's JSON values (runtime.json): kotlinx.serialization's JSON tree.
package runtime.json

import kotlinx.serialization.json.Json

typealias JsonElement = kotlinx.serialization.json.JsonElement

fun JsonElement.text(): String = toString()

fun String.jsonElement(): JsonElement = Json.parseToJsonElement(this)
