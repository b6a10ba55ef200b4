package com.intellij.docker.agent;

/**
 * Registry credentials handed to the agent with a repository.
 */
public interface DockerAuthConfig {
}
