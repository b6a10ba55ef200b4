/*
 * A marker subtype of DockerPsiCommand that declares no queries of its own.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileExposeCommand extends DockerPsiCommand {}
