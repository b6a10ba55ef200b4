/*
 * A composite element type that adds no members to DockerPsiCompositeElement.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileHeredocContentBlock extends DockerPsiCompositeElement {}
