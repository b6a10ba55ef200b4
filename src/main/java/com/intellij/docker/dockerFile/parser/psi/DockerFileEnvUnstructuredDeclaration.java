/*
 * A marker type over DockerPsiCompositeElement that declares nothing beyond a distinct PSI class.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileEnvUnstructuredDeclaration extends DockerPsiCompositeElement {}
