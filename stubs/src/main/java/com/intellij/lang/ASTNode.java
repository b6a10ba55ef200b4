// Stands in for the IDE's syntax tree node: a token or a composite of nodes over a text. Its tree
// links are found through the node's PSI where the node does not keep them itself.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface ASTNode {
  @NotNull IElementType getElementType();

  String getText();

  TextRange getTextRange();

  PsiElement getPsi();

  default int getStartOffset() { return getTextRange().getStartOffset(); }

  default int getTextLength() { return getTextRange().getLength(); }

  default ASTNode getTreeParent() {
    PsiElement parent = getPsi().getParent();
    return parent == null ? null : parent.getNode();
  }

  default ASTNode getFirstChildNode() {
    PsiElement[] children = getPsi().getChildren();
    return children.length == 0 ? null : children[0].getNode();
  }

  default ASTNode getLastChildNode() {
    PsiElement[] children = getPsi().getChildren();
    return children.length == 0 ? null : children[children.length - 1].getNode();
  }

  default ASTNode getTreeNext() { return sibling(1); }

  default ASTNode getTreePrev() { return sibling(-1); }

  private ASTNode sibling(int step) {
    ASTNode parent = getTreeParent();
    if (parent == null) return null;
    List<PsiElement> siblings = Arrays.asList(parent.getPsi().getChildren());
    int index = siblings.indexOf(getPsi()) + step;
    return index < 0 || index >= siblings.size() ? null : siblings.get(index).getNode();
  }

  /** The direct children, all of them when filter is null, else those whose type is in it. */
  default ASTNode[] getChildren(TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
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
}
