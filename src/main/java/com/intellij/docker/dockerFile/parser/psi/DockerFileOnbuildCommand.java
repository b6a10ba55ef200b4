/*
 * A DockerPsiCommand that can hold another command, with eighteen nullable getters, one per
 * command interface and including DockerFileOnbuildCommand itself, so nesting can be expressed
 * through the types. Callers test each getter for null to learn which kind is present; the
 * interface alone does not state that at most one getter returns non-null, so code that relies on
 * that must check it.
 */
package com.intellij.docker.dockerFile.parser.psi;

import org.jetbrains.annotations.Nullable;

public interface DockerFileOnbuildCommand extends DockerPsiCommand {
  @Nullable
  DockerFileAddOrCopyCommand getAddOrCopyCommand();

  @Nullable
  DockerFileArgCommand getArgCommand();

  @Nullable
  DockerFileCmdCommand getCmdCommand();

  @Nullable
  DockerFileEntrypointCommand getEntrypointCommand();

  @Nullable
  DockerFileEnvCommand getEnvCommand();

  @Nullable
  DockerFileEscapeCommand getEscapeCommand();

  @Nullable
  DockerFileExposeCommand getExposeCommand();

  @Nullable
  DockerFileFromCommand getFromCommand();

  @Nullable
  DockerFileHealthCheckCommand getHealthCheckCommand();

  @Nullable
  DockerFileLabelCommand getLabelCommand();

  @Nullable
  DockerFileMaintainerCommand getMaintainerCommand();

  @Nullable
  DockerFileOnbuildCommand getOnbuildCommand();

  @Nullable
  DockerFileRunCommand getRunCommand();

  @Nullable
  DockerFileShellCommand getShellCommand();

  @Nullable
  DockerFileStopSignalCommand getStopSignalCommand();

  @Nullable
  DockerFileUserCommand getUserCommand();

  @Nullable
  DockerFileVolumeCommand getVolumeCommand();

  @Nullable
  DockerFileWorkdirCommand getWorkdirCommand();
}
