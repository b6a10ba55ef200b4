package com.intellij.docker.agent

/**
 * What a deployment deploys; the deploy issue gives it its members.
 */
interface DockerAgentDeploymentConfig
