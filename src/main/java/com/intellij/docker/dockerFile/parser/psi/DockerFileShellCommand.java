/*
 * A DockerPsiCommand marker subtype that declares no members of its own.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileShellCommand extends DockerPsiCommand {}
