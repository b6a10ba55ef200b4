// Stand-in for the IDE platform's light parser interface: parses without asking for the tree.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface LightPsiParser {
  void parseLight(IElementType root, PsiBuilder builder);
}
