// Stand-in for the IDE's application-initialized listener (com.intellij.ide.ApplicationInitializedListener):
// the host calls execute() once its application is ready.
package com.intellij.ide

interface ApplicationInitializedListener {
  suspend fun execute()
}
