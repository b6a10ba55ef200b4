// Stand-in for the launcher SSH plug-in's host accessor (com.jetbrains.gateway.ssh.HighLevelHostAccessor):
// the members this project calls.
package com.jetbrains.gateway.ssh

import com.jetbrains.gateway.ssh.deploy.HostFileAccessor

interface HighLevelHostAccessor {
  val fileAccessor: HostFileAccessor
}
