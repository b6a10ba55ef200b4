// Stand-in for the launcher SSH plug-in's DeployTargetOS (a type its host accessor names; nothing here reads it).
package com.jetbrains.gateway.ssh

class DeployTargetOS
