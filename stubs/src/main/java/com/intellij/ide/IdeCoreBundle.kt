// Stand-in for the IDE's core message bundle (com.intellij.ide.IdeCoreBundle), with the keys this project reads
// (messages/IdeCoreBundle.properties).
package com.intellij.ide

import com.intellij.DynamicBundle

object IdeCoreBundle : DynamicBundle("messages.IdeCoreBundle") {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
