/*
 * A marker composite element; it is the type of the string literal lists in the JSON form and the
 * Run command.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileStringLiteral extends DockerPsiCompositeElement {}
