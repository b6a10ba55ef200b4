/*
 * A DockerPsiCommand subtype with no queries, kept only as a distinct node type.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileStopSignalCommand extends DockerPsiCommand {}
