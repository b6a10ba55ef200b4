/*
 * A DockerPsiCommand marker subtype that adds no members.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileUserCommand extends DockerPsiCommand {}
