/*
 * A marker composite element type that declares no members of its own.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileVariableRefPostProcessing extends DockerPsiCompositeElement {}
