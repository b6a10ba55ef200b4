/*
 * PSI element for an ADD or COPY instruction in a Dockerfile. It wraps the instruction's
 * syntax-tree node and exposes the parts the parser placed under it. Visitors reach it through
 * double dispatch in the two accept overloads. Every getter reads only the node's direct children
 * at call time, so results follow the current tree and nothing is cached.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.lexer.DockerTokenTypes;
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileFileOrUrl;
import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredoc;
import com.intellij.docker.dockerFile.parser.psi.DockerFileHeredocStart;
import com.intellij.docker.dockerFile.parser.psi.DockerFileParametersInJsonForm;
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularOption;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVisitor;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerFileAddOrCopyCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileAddOrCopyCommand {

  public DockerFileAddOrCopyCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitAddOrCopyCommand(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Docker-aware visitors get the specific visitAddOrCopyCommand callback. Any other platform
    // visitor takes the superclass's generic path, so ordinary tree walks still pass through this
    // node.
    if (visitor instanceof DockerFileVisitor) accept((DockerFileVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<DockerFileFileOrUrl> getFileOrUrlList() {
    // Returns direct children only, in document order. An instruction with no file or URL operands
    // yields an empty list, not null.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileFileOrUrl.class);
  }

  @Override
  @NotNull
  public List<DockerFileHeredoc> getHeredocList() {
    // Heredoc bodies and their start markers are collected by two separate searches, so the two
    // lists are not paired by this class.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileHeredoc.class);
  }

  @Override
  @NotNull
  public List<DockerFileHeredocStart> getHeredocStartList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileHeredocStart.class);
  }

  @Override
  @Nullable
  public DockerFileParametersInJsonForm getParametersInJsonForm() {
    // Takes the first direct JSON-form parameters child, or null when the node has none.
    return findChildByClass(DockerFileParametersInJsonForm.class);
  }

  @Override
  @NotNull
  public List<DockerFileRegularOption> getRegularOptionList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, DockerFileRegularOption.class);
  }

  @Override
  @Nullable
  public PsiElement getAddKeyword() {
    // Finds the first direct child whose token type is ADD, or null. Comparing this with
    // getCopyKeyword tells which keyword the instruction used.
    return findChildByType(DockerTokenTypes.ADD);
  }

  @Override
  @Nullable
  public PsiElement getCopyKeyword() {
    return findChildByType(DockerTokenTypes.COPY);
  }

}
