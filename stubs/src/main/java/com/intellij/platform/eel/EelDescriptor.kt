// Stand-in for the IDE's environment access API descriptor (com.intellij.platform.eel.EelDescriptor): only the members this project calls.
package com.intellij.platform.eel

/** Names one environment (this machine, a container, a remote host) and the family of its operating system. */
interface EelDescriptor {
  val osFamily: EelOsFamily
}
