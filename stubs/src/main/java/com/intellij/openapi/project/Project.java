// Stands in for the IDE's project: a name, a base folder, and its services.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Project {
  @NotNull String getName();

  @Nullable String getBasePath();

  /** The project's instance of a service class, created on first use. */
  <T> T getService(@NotNull Class<T> serviceClass);
}
