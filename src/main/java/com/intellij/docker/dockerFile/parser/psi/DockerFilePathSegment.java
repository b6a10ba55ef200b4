/*
 * A marker composite element type with no members of its own.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFilePathSegment extends DockerPsiCompositeElement {}
