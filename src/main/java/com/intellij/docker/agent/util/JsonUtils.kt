/*
 * JSON conversion through one shared, lazily created Jackson mapper with the Kotlin module, which
 * each helper here uses unless a mapper is passed.
 */
package com.intellij.docker.agent.util

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonTypeRef
import java.io.File

@PublishedApi
internal val defaultJsonMapper: ObjectMapper by lazy {
  // properties that the target class does not have are skipped: the docker CLI adds fields over time
  jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
}

fun Any.toJson(mapper: ObjectMapper = defaultJsonMapper): String = mapper.writeValueAsString(this)

fun <T> String.mapJsonTo(type: TypeReference<T>, mapper: ObjectMapper = defaultJsonMapper): T = mapper.readValue(this, type)

/**
 * The reified T builds the type reference, so generic targets such as List<Foo> keep their element
 * type.
 */
inline fun <reified T> String.mapJsonTo(): T = mapJsonTo(jacksonTypeRef<T>())

fun File.readJsonTree(): JsonNode = defaultJsonMapper.readTree(this)

fun readJsonTree(json: String): JsonNode = defaultJsonMapper.readTree(json)
