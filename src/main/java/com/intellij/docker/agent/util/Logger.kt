/*
 * An SLF4J logger named after the class given as type argument.
 */
package com.intellij.docker.agent.util

import org.slf4j.Logger
import org.slf4j.LoggerFactory

inline fun <reified T : Any> logger(): Logger = LoggerFactory.getLogger(T::class.java)
