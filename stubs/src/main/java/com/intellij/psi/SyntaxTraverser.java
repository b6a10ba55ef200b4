// Stand-in for the IDE platform's syntax traverser over PSI: iterates a tree in pre-order, the root
// first, tokens included.
package com.intellij.psi;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class SyntaxTraverser implements Iterable<PsiElement> {
  private final PsiElement root;

  private SyntaxTraverser(PsiElement root) {
    this.root = root;
  }

  public static SyntaxTraverser psiTraverser() {
    return new SyntaxTraverser(null);
  }

  public static SyntaxTraverser psiTraverser(PsiElement root) {
    return new SyntaxTraverser(root);
  }

  /** The direct children of node, tokens included. */
  public List<PsiElement> children(PsiElement node) {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement child = node.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
    return children;
  }

  /**
   * Collects every match into a list at once, unlike the IDE's traverser, whose filter gives a
   * lazy iterable.
   */
  public <C> List<C> filter(Class<C> clazz) {
    List<C> result = new ArrayList<>();
    for (PsiElement element : this) {
      if (clazz.isInstance(element)) result.add(clazz.cast(element));
    }
    return result;
  }

  @Override
  public Iterator<PsiElement> iterator() {
    Deque<PsiElement> stack = new ArrayDeque<>();
    if (root != null) stack.push(root);
    return new Iterator<>() {
      @Override
      public boolean hasNext() {
        return !stack.isEmpty();
      }

      @Override
      public PsiElement next() {
        if (stack.isEmpty()) throw new NoSuchElementException();
        PsiElement next = stack.pop();
        List<PsiElement> children = children(next);
        for (int i = children.size() - 1; i >= 0; i--) stack.push(children.get(i));
        return next;
      }
    };
  }
}
