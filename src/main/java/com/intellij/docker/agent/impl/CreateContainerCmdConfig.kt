package com.intellij.docker.agent.impl

import com.github.dockerjava.core.command.CreateContainerCmdImpl

/**
 * A [CreateContainerCmdImpl] used only as a container configuration holder; it cannot be executed.
 * The platform, when set, is normalized through [Platform.parse].
 */
internal class CreateContainerCmdConfig
  : CreateContainerCmdImpl({ throw UnsupportedOperationException() }, null, "") {

  // Stdin is attached and kept open unless a caller overrides these flags later.
  init {
    // stdin is attached and kept open by default
    withAttachStdin(true)
    withStdinOpen(true)
  }

  // A stored platform string is returned in the form produced by Platform.parse, so callers see it
  // normalized; null stays null.
  override fun getPlatform(): String? {
    return super.getPlatform()?.let { Platform.parse(it).toString() }
  }
}
