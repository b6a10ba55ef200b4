/*
 * A marker interface: a DockerPsiCommand with no queries of its own.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileCmdCommand extends DockerPsiCommand {}
