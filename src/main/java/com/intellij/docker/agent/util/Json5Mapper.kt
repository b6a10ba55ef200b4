package com.intellij.docker.agent.util

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.json.JsonReadFeature
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.json.JsonMapper
import com.fasterxml.jackson.module.kotlin.kotlinModule

/**
 * Reads the JSON5 that devcontainer.json, devcontainer-feature.json and image metadata are written
 * in: comments, trailing commas, single quotes, unquoted keys and JSON5 numbers. Keys the models do
 * not know (`$schema`, `customizations.vscode`, …) are skipped; null properties are not written.
 */
private val json5MapperInstance: ObjectMapper by lazy {
  // Built on first use and then shared; the default lazy delegate synchronizes that single build.
  JsonMapper.builder()
    .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS, JsonReadFeature.ALLOW_TRAILING_COMMA,
            JsonReadFeature.ALLOW_SINGLE_QUOTES, JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES,
            JsonReadFeature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS,
            JsonReadFeature.ALLOW_LEADING_PLUS_SIGN_FOR_NUMBERS, JsonReadFeature.ALLOW_LEADING_DECIMAL_POINT_FOR_NUMBERS,
            JsonReadFeature.ALLOW_TRAILING_DECIMAL_POINT_FOR_NUMBERS)
    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    .serializationInclusion(JsonInclude.Include.NON_NULL)
    .addModule(kotlinModule())
    .build()
}

/**
 * Every caller gets the same instance, so reconfiguring it changes parsing for all of them.
 */
fun getJson5Mapper(): ObjectMapper = json5MapperInstance
