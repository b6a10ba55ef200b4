// Stand-in for the IDE platform's syntax tree node: a token or a composite of nodes over a text.
// Written in Java so that Kotlin callers see its members without nullability, as they expect.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface ASTNode {
  IElementType getElementType();

  String getText();

  default CharSequence getChars() { return getText(); }

  int getStartOffset();

  default int getTextLength() { return getText().length(); }

  default TextRange getTextRange() { return new TextRange(getStartOffset(), getStartOffset() + getTextLength()); }

  ASTNode getTreeParent();

  ASTNode getFirstChildNode();

  ASTNode getLastChildNode();

  ASTNode getTreeNext();

  ASTNode getTreePrev();

  PsiElement getPsi();

  default <T extends PsiElement> T getPsi(Class<T> clazz) { return clazz.cast(getPsi()); }

  /** The direct children, all of them when filter is null, else those whose type is in it. */
  default ASTNode[] getChildren(TokenSet filter) {
    java.util.List<ASTNode> result = new java.util.ArrayList<>();
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(new ASTNode[0]);
  }

  default ASTNode findChildByType(IElementType type) {
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  default ASTNode findChildByType(TokenSet types) {
    for (ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) return child;
    }
    return null;
  }

  /** The deepest node whose range holds offset, counted from this node's start. */
  default ASTNode findLeafElementAt(int offset) {
    ASTNode node = this;
    while (node.getFirstChildNode() != null) {
      ASTNode child = node.getFirstChildNode();
      int start = node.getStartOffset();
      while (child != null && child.getStartOffset() + child.getTextLength() - start <= offset) child = child.getTreeNext();
      if (child == null) return null;
      offset -= child.getStartOffset() - start;
      node = child;
    }
    return offset >= 0 && offset < node.getTextLength() ? node : null;
  }

  default boolean textContains(char c) { return getText().indexOf(c) >= 0; }
}
