// Stand-in for the IDE backend's status as the launcher reads it (com.intellij.remoteDev.hostStatus): a type the
// host accessor names; nothing here reads it.
package com.intellij.remoteDev.hostStatus

class UnattendedHostStatus
