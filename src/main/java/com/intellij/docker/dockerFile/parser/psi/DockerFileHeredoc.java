/*
 * A marker composite element that declares nothing, used in the AddOrCopy and Run heredoc lists.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileHeredoc extends DockerPsiCompositeElement {}
