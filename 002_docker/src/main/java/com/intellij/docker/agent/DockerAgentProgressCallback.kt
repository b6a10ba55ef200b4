package com.intellij.docker.agent

/**
 * Receives the progress of a pull or push; the image issue gives it its members.
 */
interface DockerAgentProgressCallback
