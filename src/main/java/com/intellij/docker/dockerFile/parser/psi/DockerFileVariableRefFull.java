/*
 * A DockerPsiVariableReference subtype; it inherits the nullable getReferencedName and adds
 * nothing.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileVariableRefFull extends DockerPsiVariableReference {}
