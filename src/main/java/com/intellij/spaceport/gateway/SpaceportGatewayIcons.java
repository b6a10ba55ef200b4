/*
 * Groups the gateway's icons and illustrations into nested holder classes, each loading its
 * constants through IconManager. Java initializes each nested class separately, so touching Images
 * loads only its two constants and leaves Icons and Ide unloaded.
 */
package com.intellij.spaceport.gateway;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class SpaceportGatewayIcons {

  public static final class Images {

    public static final @NotNull Icon EmptyDevEnv = load("images/emptyDevEnv.svg", 1328730092, 2);

    public static final @NotNull Icon EmptyDevEnv2 = load("images/emptyDevEnv2.svg", 1278947582, 2);
  }

  public static final class Icons {

    public static final @NotNull Icon Main_16 = load("icons/main_16.svg", 73427045, 0);

    public static final @NotNull Icon Main_64 = load("icons/main_64.svg", -1660018928, 0);

    public static final class Ide {

      public static final @NotNull Icon Cursor = load("icons/ide/cursor.svg", 668766497, 0);

      public static final @NotNull Icon Vs_code = load("icons/ide/vs_code.svg", 359720037, 0);
    }
  }

  /**
   * Shared by all nested classes and always uses the outer class's loader, so paths in Ide resolve
   * from the same resource root as the rest.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, SpaceportGatewayIcons.class.getClassLoader(), cacheKey, flags);
  }
}
