package com.intellij.docker.dockerFile.parser.psi;

/** A Dockerfile instruction: FROM, RUN, COPY and the others. */
public interface DockerPsiCommand extends DockerPsiCompositeElement {
}
