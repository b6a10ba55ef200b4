package com.intellij.docker.composeFile.dsl

/**
 * Marks the meta classes that get run markers: the top-level services group and each service in it.
 */
interface Markers {
  /**
   * Given as the meta class of the top-level services mapping.
   */
  interface TopLevelServicesGroup : Markers
  /**
   * Given as the meta class of each named entry under services.
   */
  interface SingleComposeService : Markers
}
