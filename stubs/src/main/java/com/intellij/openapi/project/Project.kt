// Stand-in for the IDE platform's project: the host hands one in.
package com.intellij.openapi.project

interface Project {
  val name: String
  val basePath: String?
}
