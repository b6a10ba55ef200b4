/*
 * Gives typed access to the localized strings in the messages.SpaceportBundle resource bundle
 * through one static DynamicBundle. Callers use message to get text immediately or messagePointer
 * to defer the lookup.
 */
package com.intellij.spaceport.messages;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class SpaceBundle {
  @NonNls public static final String BUNDLE = "messages.SpaceportBundle";

  private static final DynamicBundle INSTANCE = new DynamicBundle(SpaceBundle.class, BUNDLE);

  private SpaceBundle() {}

  @NotNull
  public static @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  /**
   * Returns a Supplier instead of the text, so the lookup happens only when get is called rather
   * than when the pointer is created.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
                                                              Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
