package com.jetbrains.gateway.ssh.deploy;

/**
 * Joins BitKey tasks into chains and records whether the tables are in use.
 */
public class DeployTables {
  /**
   * volatile, so a value set on one thread is seen by reads on others. It is per class, unlike
   * initialized.
   */
  private static volatile boolean ready;
  private boolean initialized;

  static void setReady(boolean value) {
    ready = value;
  }

  // The second task is linked after the first; the head of the chain is returned.
  static DeployTask resolve(DeployTask first, DeployTask second) {
    // first is changed in place and returned as the head.
    first.link(second);
    return first;
  }

  void reset() {
    initialized = false;
  }

  void init() {
    initialized = true;
  }
}
