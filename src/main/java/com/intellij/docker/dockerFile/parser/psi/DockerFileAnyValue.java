/*
 * A marker PSI type adding nothing to DockerPsiCompositeElement; it is the type of
 * ArgDeclaration's value.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileAnyValue extends DockerPsiCompositeElement {}
