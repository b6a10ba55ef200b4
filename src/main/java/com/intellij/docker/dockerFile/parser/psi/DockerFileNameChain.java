/*
 * A marker composite element; it is the element type of FromCommand's name chain list.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileNameChain extends DockerPsiCompositeElement {}
