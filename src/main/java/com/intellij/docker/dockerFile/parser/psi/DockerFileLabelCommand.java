/*
 * A DockerPsiCommand marker subtype that declares no queries of its own.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileLabelCommand extends DockerPsiCommand {}
