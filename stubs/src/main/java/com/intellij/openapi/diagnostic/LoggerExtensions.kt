// Stand-in for the IDE's logger extensions: a debug message built only when debug logging is on.
package com.intellij.openapi.diagnostic

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}
