package com.intellij.spaceport.gateway.utils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Suspends until a non-null value arrives; the cast holds because null is filtered out.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T : Any> Flow<T?>.firstNotNull(): T = first { it != null } as T
