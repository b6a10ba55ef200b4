package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.DevcontainerBuildConfig

/** The build config with the devcontainer's features set up, and what removes their temporary files. */
class DevcontainerFeaturesContext(val config: DevcontainerBuildConfig, val cleanup: suspend () -> Unit)
