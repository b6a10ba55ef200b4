/*
 * A DockerPsiVariableReference subtype with no extra members beyond the inherited
 * getReferencedName.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileVariableRefSimple extends DockerPsiVariableReference {}
