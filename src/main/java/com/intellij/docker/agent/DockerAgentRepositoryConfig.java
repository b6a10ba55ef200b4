package com.intellij.docker.agent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An image reference in a registry, with the credentials to reach it.
 */
public interface DockerAgentRepositoryConfig {
  @Nullable
  DockerAuthConfig getAuthConfig();

  @NotNull
  String getQualifiedRepository();

  @Nullable
  String getTag();

  @Nullable
  String getPlatform();

  @Nullable
  String getDigest();

  /**
   * The repository with its tag, or the repository alone when no tag is set.
   */
  @NotNull
  default String getQualifiedTag() {
    String tag = getTag();
    // A null tag gives the bare repository: "repo" stays "repo", while tag "1.0" gives "repo:1.0".
    // An empty tag still adds the colon.
    return tag == null ? getQualifiedRepository() : getQualifiedRepository() + ":" + tag;
  }
}
