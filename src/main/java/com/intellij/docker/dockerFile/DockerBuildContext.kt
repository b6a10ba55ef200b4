package com.intellij.docker.dockerFile

/** What a build stage has set so far: its working directory and its ARG and ENV values. */
internal data class DockerBuildContext(val workingDir: String,
                                       val contextArgs: Map<String, String>,
                                       val contextEnv: Map<String, String>)
