package com.intellij.docker.agent.cli

/**
 * The docker CLI of the engine the agent is connected to.
 */
interface DockerCliFacade
