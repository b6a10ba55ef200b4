// Stand-in for the IDE's SSH configuration visibility (com.intellij.ssh.ui.unified.SshConfigVisibility): where a
// saved configuration is offered.
package com.intellij.ssh.ui.unified

enum class SshConfigVisibility { App, Project }
