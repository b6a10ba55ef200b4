/*
 * Tags a DockerPsiCommand node type; it declares no extra members.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileEntrypointCommand extends DockerPsiCommand {}
