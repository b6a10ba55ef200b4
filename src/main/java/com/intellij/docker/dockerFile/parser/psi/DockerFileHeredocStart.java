/*
 * A marker composite element with its own visitor entry, visitHeredocStart, in DockerFileVisitor.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileHeredocStart extends DockerPsiCompositeElement {}
