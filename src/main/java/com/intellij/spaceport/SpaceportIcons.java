/*
 * Holds the plugin's shared icons as constants, each built once when the class is first
 * initialized. Every constant asks the platform IconManager to load an SVG resource through the
 * private load helper, which fixes resource lookup to this class's class loader.
 */
package com.intellij.spaceport;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class SpaceportIcons {

  public static final @NotNull Icon Active = load("icons/active.svg", 478947961, 0);

  public static final @NotNull Icon Branch = load("icons/branch.svg", 541863797, 0);

  public static final @NotNull Icon ContextHelp = load("icons/contextHelp.svg", -495733641, 0);

  public static final @NotNull Icon Error = load("icons/error.svg", 655948113, 0);

  public static final @NotNull Icon Failed = load("icons/failed.svg", 1735176716, 0);

  public static final @NotNull Icon FailedToStart = load("icons/failedToStart.svg", -1147827234, 0);

  public static final @NotNull Icon Failing = load("icons/failing.svg", -1767404484, 0);

  public static final @NotNull Icon Hanging = load("icons/hanging.svg", 1636607983, 0);

  public static final @NotNull Icon Hibernated = load("icons/hibernated.svg", 688361143, 2);

  public static final @NotNull Icon Pending = load("icons/pending.svg", 714924442, 0);

  public static final @NotNull Icon Running = load("icons/running.svg", 600849161, 0);

  public static final @NotNull Icon Terminated = load("icons/terminated.svg", 236190958, 0);

  /**
   * Passes the cache key and flags through unchanged. Paths are resolved from the class loader's
   * root, not from this package, so "icons/active.svg" is looked up at the top level of the
   * plugin's resources.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, SpaceportIcons.class.getClassLoader(), cacheKey, flags);
  }
}
