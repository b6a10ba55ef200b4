package com.jetbrains.gateway.ssh.deploy;

/**
 * One link of a chain of keys: tasks are linked one after another, salted, and updated together.
 */
public interface DeployTask {
  /**
   * Links other after this task.
   */
  void link(DeployTask other);

  long update(long m);

  void setSalt(long s);

  boolean lessOrEqual(DeployTask o);
}
