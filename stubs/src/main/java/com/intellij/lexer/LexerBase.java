// Stand-in for the IDE platform's lexer base class.
package com.intellij.lexer;

public abstract class LexerBase extends Lexer {
}
