// Stands in for the IDE's element type: the kind of a tree node.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class IElementType {
  private final String myDebugName;
  private final Language myLanguage;

  /**
   * Unlike the IDE, the type is not registered or indexed.
   */
  public IElementType(@NotNull String debugName, @NotNull Language language) {
    myDebugName = debugName;
    myLanguage = language;
  }

  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  public @NotNull String getDebugName() {
    return myDebugName;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
