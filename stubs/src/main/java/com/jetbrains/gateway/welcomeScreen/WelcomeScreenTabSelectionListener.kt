// Stand-in for the launcher's welcome-screen tab selection listener (com.jetbrains.gateway.welcomeScreen).
package com.jetbrains.gateway.welcomeScreen

interface WelcomeScreenTabSelectionListener {
  fun selectRecentConnectionsTab(id: String)
}
