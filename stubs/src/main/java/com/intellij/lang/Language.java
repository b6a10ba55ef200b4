// Stands in for the IDE's language: a named language that element types belong to.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public abstract class Language {
  /** The language of element types that belong to no one language (whitespace, errors). */
  public static final Language ANY = new Language("") {
  };

  private final String myId;

  /**
   * Nothing is registered here, so a repeated ID passes, unlike the platform's Language, which
   * rejects it.
   */
  protected Language(@NotNull String id) {
    myId = id;
  }

  public @NotNull String getID() {
    return myId;
  }

  @Override
  public String toString() {
    return "Language: " + myId;
  }
}
