package com.intellij.docker.agent

/**
 * A deployment of a container from an image or a Dockerfile; the deploy issue gives it its members.
 */
interface DockerAgentDeployment
