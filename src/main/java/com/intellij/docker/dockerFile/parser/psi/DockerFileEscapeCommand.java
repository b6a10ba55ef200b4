/*
 * A DockerPsiCommand subtype that adds no members and serves only to tell the node kind apart.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileEscapeCommand extends DockerPsiCommand {}
