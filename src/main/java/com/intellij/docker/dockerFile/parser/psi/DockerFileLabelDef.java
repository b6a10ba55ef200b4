/*
 * A composite element type that adds nothing to DockerPsiCompositeElement.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileLabelDef extends DockerPsiCompositeElement {}
