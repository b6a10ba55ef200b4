// Stands in for the YAML plug-in's token types: the leaves of the YAML tree.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;

public interface YAMLTokenTypes {
  /** A mapping key. */
  IElementType SCALAR_KEY = new IElementType("SCALAR_KEY", YAMLLanguage.INSTANCE);
}
