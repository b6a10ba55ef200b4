/*
 * A singleton whose message passes the key and the spread parameters to DynamicBundle's
 * getMessage.
 */
package com.intellij.docker.i18n

import com.intellij.DynamicBundle

/** The Docker plug-in's messages (messages/DockerBundle.properties). */
object DockerBundle : DynamicBundle("messages.DockerBundle") {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
