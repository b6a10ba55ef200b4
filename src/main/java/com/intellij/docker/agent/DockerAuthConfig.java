package com.intellij.docker.agent;

import org.jetbrains.annotations.Nullable;

/**
 * Registry credentials handed to the agent with a repository.
 */
public interface DockerAuthConfig {
  /**
   * Username, password and registry may each be null. Nothing here requires a full set.
   */
  @Nullable
  String getUsername();

  @Nullable
  String getPassword();

  /** The registry the credentials are for, e.g. {@code registry.example.com:5000}. */
  @Nullable
  String getRegistryAddress();
}
