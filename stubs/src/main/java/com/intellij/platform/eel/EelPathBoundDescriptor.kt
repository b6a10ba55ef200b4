/* Stand-in for the IDE's environment access API (com.intellij.platform.eel): only the members this project calls. */
package com.intellij.platform.eel

import java.nio.file.Path

/** An environment whose files are seen on this machine under [rootPath]. */
interface EelPathBoundDescriptor : EelDescriptor {
  val rootPath: Path
}
