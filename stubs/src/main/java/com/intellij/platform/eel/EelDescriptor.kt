/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel

/** Names an environment: this machine, or one whose files are seen under a root path here. */
interface EelDescriptor
