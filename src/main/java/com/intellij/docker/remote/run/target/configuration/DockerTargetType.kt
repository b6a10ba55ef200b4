package com.intellij.docker.remote.run.target.configuration

/** The Docker run target's type. */
object DockerTargetType {
  /**
   * A const, so Java code reads it as a static field.
   */
  const val TYPE_ID: String = "docker"
}
