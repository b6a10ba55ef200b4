package com.intellij.clouds.docker.gateway.utils

import com.jetbrains.gateway.ssh.deploy.ShellArgument

/** The path as the host's shell reads it. */
fun ShellArgument.RemotePath.getPathString(): String = parts.joinToString("/")
