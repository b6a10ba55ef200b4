// Stand-in for the IDE's ProcessIOExecutorService (com.intellij.execution.process): the pool that process I/O runs on.
package com.intellij.execution.process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ProcessIOExecutorService {
  public static final ExecutorService INSTANCE = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ProcessIOExecutorService");
    thread.setDaemon(true);
    return thread;
  });

  private ProcessIOExecutorService() {
  }
}
