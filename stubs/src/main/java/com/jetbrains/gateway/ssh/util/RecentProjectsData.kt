// Stand-in for the launcher SSH plug-in's RecentProjectsData (a type its host accessor names; nothing here reads it).
package com.jetbrains.gateway.ssh.util

class RecentProjectsData
