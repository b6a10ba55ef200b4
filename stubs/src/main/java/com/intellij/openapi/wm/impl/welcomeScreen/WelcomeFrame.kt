// Stand-in for the IDE's welcome frame (com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame): showNow() brings up
// the launcher window through the listener the launcher window installs.
package com.intellij.openapi.wm.impl.welcomeScreen

object WelcomeFrame {
  @Volatile
  var onShow: () -> Unit = {}

  @JvmStatic
  fun showNow() = onShow()
}
