// Stand-in for the IDE's own message bundle (com.intellij.ide.IdeBundle), with the keys this project reads
// (messages/IdeBundle.properties).
package com.intellij.ide

import com.intellij.DynamicBundle

object IdeBundle : DynamicBundle("messages.IdeBundle") {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
