// Stand-in for the launcher SSH plug-in's list of IDE products that can run as a backend: here the IDE-backend
// stand-ins (scripts/backend-server.sh serves their archive), each with its name, platform prefix and blank icon.
package com.jetbrains.gateway.ssh

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

enum class IntelliJPlatformProduct(val ideName: String, val platformPrefix: String, val showInGateway: Boolean = true) {
  JVM_BACKEND("JVM IDE backend", "jvm"),
  SCRIPT_BACKEND("Script IDE backend", "script");

  val icon: Icon get() = EmptyIcon.ICON_16
}
