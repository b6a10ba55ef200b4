// Stands in for the IDE's application: its message bus and its services.
package com.intellij.openapi.application;

import com.intellij.util.messages.MessageBus;
import org.jetbrains.annotations.NotNull;

public interface Application {
  @NotNull MessageBus getMessageBus();

  /** The application's instance of a service class, created on first use. */
  <T> T getService(@NotNull Class<T> serviceClass);
}
