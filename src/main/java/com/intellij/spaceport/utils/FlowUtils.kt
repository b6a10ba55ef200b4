/*
 * Mirrors a reactive Property into a read-only StateFlow that starts at the property's current
 * value and takes each value delivered through forEach under lt.
 */
@file:JvmName("FlowUtilsKt")

package com.intellij.spaceport.utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import libraries.coroutines.extra.Lifetime

import runtime.reactive.Property

fun <T> Property<T>.asStateFlow(lt: Lifetime): StateFlow<T> {
  val flow = MutableStateFlow(value)
  forEach(lt) { flow.value = it }
  return flow.asStateFlow()
}
