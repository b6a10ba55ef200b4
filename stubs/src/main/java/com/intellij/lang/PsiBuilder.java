// Stand-in for the IDE platform's PSI builder: a parser walks the tokens of a text and sets markers,
// from which the builder makes the tree of nodes (lang.impl.PsiBuilderImpl does the work).
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface PsiBuilder {
  IElementType getTokenType();

  String getTokenText();

  int getCurrentOffset();

  void advanceLexer();

  boolean eof();

  /** The type of the token steps away from the current one, whitespace and comments counted. */
  IElementType rawLookup(int steps);

  int rawTokenIndex();

  Marker mark();

  /** An empty error element at the current token. */
  void error(String message);

  ASTNode getTreeBuilt();

  interface Marker {
    Marker precede();

    void drop();

    void rollbackTo();

    void done(IElementType type);

    void error(String message);
  }
}
