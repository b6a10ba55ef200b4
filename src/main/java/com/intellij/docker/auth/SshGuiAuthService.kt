package com.intellij.docker.auth

import com.intellij.docker.utils.findExeOnPath

/**
 * Answers the password and passphrase prompts of git and ssh in a window: [askPassEnvs] point both at an
 * askpass program ([askPassProgram], by default the desktop's `ssh-askpass` when installed) and turn off
 * the prompts on the terminal.
 */
class SshGuiAuthService(private val askPassProgram: String? = findExeOnPath("ssh-askpass")) {
  val askPassEnvs: Map<String, String>
    get() = buildMap {
      // Git then fails instead of waiting on a terminal, even when no askpass program is found.
      put("GIT_TERMINAL_PROMPT", "0")
      askPassProgram?.let {
        put("GIT_ASKPASS", it)
        put("SSH_ASKPASS", it)
        // With force, ssh uses the askpass program even when a terminal is attached.
        put("SSH_ASKPASS_REQUIRE", "force")
      }
    }
}
