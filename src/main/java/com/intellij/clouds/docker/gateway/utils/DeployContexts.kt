package com.intellij.clouds.docker.gateway.utils

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.jetbrains.gateway.ssh.IdeWithStatus

/** The context, its backend set to [ide]. */
fun DevcontainerDeployContext.withSpecifiedIde(ide: IdeWithStatus): DevcontainerDeployContext = apply { this.ide = ide }
