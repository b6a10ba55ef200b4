package com.intellij.docker.compose.cli

/** Options a run target adds to the `docker compose run` of each command it starts. */
class DockerComposeCliCmd(val runOptions: List<String>)
