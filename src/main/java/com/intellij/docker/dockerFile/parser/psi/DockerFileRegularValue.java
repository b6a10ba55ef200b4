/*
 * A marker composite element; it is the type of EnvRegularDeclaration's optional value.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileRegularValue extends DockerPsiCompositeElement {}
