// Stand-in for the launcher's welcome-screen topic (com.jetbrains.gateway.welcomeScreen.WELCOME_SCREEN_SELECT_TAB_TOPIC).
package com.jetbrains.gateway.welcomeScreen

import com.intellij.util.messages.Topic

val WELCOME_SCREEN_SELECT_TAB_TOPIC: Topic<WelcomeScreenTabSelectionListener> =
  Topic("welcome screen tab selection", WelcomeScreenTabSelectionListener::class.java)
