// Stand-in for the IDE platform's lexer: walks a text token by token.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

public abstract class Lexer {
  public abstract void start(CharSequence buffer, int startOffset, int endOffset, int initialState);

  /** The current token's type, null at the end. */
  public abstract IElementType getTokenType();

  public abstract int getTokenStart();

  public abstract void advance();

}
