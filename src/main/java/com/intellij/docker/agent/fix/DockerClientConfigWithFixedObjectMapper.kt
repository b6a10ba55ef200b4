package com.intellij.docker.agent.fix

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.core.DockerClientConfig

/**
 * [delegate] with one object mapper for the whole connection, made once from the delegate's.
 */
class DockerClientConfigWithFixedObjectMapper(private val delegate: DockerClientConfig) : DockerClientConfig by delegate {
  /**
   * Read from the delegate once, at construction; every later call returns this same instance.
   */
  private val objectMapper: ObjectMapper = delegate.objectMapper

  override fun getObjectMapper(): ObjectMapper = objectMapper
}
