/*
 * A marker composite element; it is the element type of the AddOrCopy and Workdir file lists.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileFileOrUrl extends DockerPsiCompositeElement {}
