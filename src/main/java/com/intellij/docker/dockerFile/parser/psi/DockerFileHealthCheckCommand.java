/*
 * A DockerPsiCommand subtype with no members; it exists as its own node type.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileHealthCheckCommand extends DockerPsiCommand {}
