/*
 * PSI element for an ONBUILD instruction, whose trigger is another instruction parsed as a child
 * node. Each typed getter asks for the first direct child that implements one instruction
 * interface. For a given node, the getters for kinds that are absent return null, so a caller
 * finds the wrapped instruction by testing them in turn. Lookups run against the live tree on
 * every call, and no state is kept between calls.
 */
package com.intellij.docker.dockerFile.parser.impl;

import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileArgCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileCmdCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileEntrypointCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileEscapeCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileExposeCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileHealthCheckCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileLabelCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileMaintainerCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileOnbuildCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileShellCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileStopSignalCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileUserCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVisitor;
import com.intellij.docker.dockerFile.parser.psi.DockerFileVolumeCommand;
import com.intellij.docker.dockerFile.parser.psi.DockerFileWorkdirCommand;
import com.intellij.docker.dockerFile.parser.psi.impl.DockerPsiCompositeElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerFileOnbuildCommandImpl extends DockerPsiCompositeElementImpl implements DockerFileOnbuildCommand {

  public DockerFileOnbuildCommandImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull DockerFileVisitor visitor) {
    visitor.visitOnbuildCommand(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Docker visitors get visitOnbuildCommand, and other visitors take the superclass path.
    if (visitor instanceof DockerFileVisitor) accept((DockerFileVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public DockerFileAddOrCopyCommand getAddOrCopyCommand() {
    // findChildByClass checks direct children only and stops at the first match. For example, in
    // ONBUILD COPY a b, the COPY element is found here while getRunCommand returns null for the
    // same node.
    return findChildByClass(DockerFileAddOrCopyCommand.class);
  }

  @Override
  @Nullable
  public DockerFileArgCommand getArgCommand() {
    // Null unless a direct child is an ARG element.
    return findChildByClass(DockerFileArgCommand.class);
  }

  @Override
  @Nullable
  public DockerFileCmdCommand getCmdCommand() {
    // CMD and ENTRYPOINT are distinct element interfaces, so each getter matches only its own kind
    // even though both take similar arguments.
    return findChildByClass(DockerFileCmdCommand.class);
  }

  @Override
  @Nullable
  public DockerFileEntrypointCommand getEntrypointCommand() {
    return findChildByClass(DockerFileEntrypointCommand.class);
  }

  @Override
  @Nullable
  public DockerFileEnvCommand getEnvCommand() {
    return findChildByClass(DockerFileEnvCommand.class);
  }

  @Override
  @Nullable
  public DockerFileEscapeCommand getEscapeCommand() {
    // The declared type allows an escape directive as the nested child. The result is null when
    // none is a direct child.
    return findChildByClass(DockerFileEscapeCommand.class);
  }

  @Override
  @Nullable
  public DockerFileExposeCommand getExposeCommand() {
    return findChildByClass(DockerFileExposeCommand.class);
  }

  @Override
  @Nullable
  public DockerFileFromCommand getFromCommand() {
    // A FROM element nested here is found the same way, by direct-child search. Nothing in this
    // class rejects it.
    return findChildByClass(DockerFileFromCommand.class);
  }

  @Override
  @Nullable
  public DockerFileHealthCheckCommand getHealthCheckCommand() {
    return findChildByClass(DockerFileHealthCheckCommand.class);
  }

  @Override
  @Nullable
  public DockerFileLabelCommand getLabelCommand() {
    return findChildByClass(DockerFileLabelCommand.class);
  }

  @Override
  @Nullable
  public DockerFileMaintainerCommand getMaintainerCommand() {
    return findChildByClass(DockerFileMaintainerCommand.class);
  }

  @Override
  @Nullable
  public DockerFileOnbuildCommand getOnbuildCommand() {
    // The declared type permits an ONBUILD element directly under this one. The lookup still
    // checks only one level, so a deeper chain is reached by calling this getter again on the
    // result.
    return findChildByClass(DockerFileOnbuildCommand.class);
  }

  @Override
  @Nullable
  public DockerFileRunCommand getRunCommand() {
    // Only the nested instruction node itself is returned here. Its heredocs, literals and
    // variable references are read through the returned element's own getters.
    return findChildByClass(DockerFileRunCommand.class);
  }

  @Override
  @Nullable
  public DockerFileShellCommand getShellCommand() {
    return findChildByClass(DockerFileShellCommand.class);
  }

  @Override
  @Nullable
  public DockerFileStopSignalCommand getStopSignalCommand() {
    // Null when no stop-signal element is a direct child.
    return findChildByClass(DockerFileStopSignalCommand.class);
  }

  @Override
  @Nullable
  public DockerFileUserCommand getUserCommand() {
    return findChildByClass(DockerFileUserCommand.class);
  }

  @Override
  @Nullable
  public DockerFileVolumeCommand getVolumeCommand() {
    return findChildByClass(DockerFileVolumeCommand.class);
  }

  @Override
  @Nullable
  public DockerFileWorkdirCommand getWorkdirCommand() {
    // Null when the nested instruction is any other kind, and also when the ONBUILD node has no
    // parsed child instruction, in which case every getter here returns null.
    return findChildByClass(DockerFileWorkdirCommand.class);
  }

}
