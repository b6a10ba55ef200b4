/*
 * DSL marker: nested builder blocks cannot implicitly reach an outer builder.
 */
package com.intellij.docker.composeFile.dsl

@DslMarker
annotation class YamlModelDsl
