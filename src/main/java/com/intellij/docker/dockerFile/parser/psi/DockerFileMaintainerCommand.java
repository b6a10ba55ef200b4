/*
 * A DockerPsiCommand subtype with no members, kept as a separate node kind.
 */
package com.intellij.docker.dockerFile.parser.psi;

public interface DockerFileMaintainerCommand extends DockerPsiCommand {}
