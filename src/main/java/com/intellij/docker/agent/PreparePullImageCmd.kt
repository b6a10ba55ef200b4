package com.intellij.docker.agent

import com.github.dockerjava.api.command.PullImageCmd
import com.intellij.docker.agent.impl.AuthConfigEx

/**
 * The pull of [config]'s image on [agent]'s engine: by digest when the config has one, else by tag, for the
 * config's platform, with the config's credentials (else those docker-java finds for the registry).
 */
fun preparePullImageCmd(agent: DockerAgent, config: DockerAgentRepositoryConfig): PullImageCmd {
  // The reference is built without a tag; the digest or tag is set afterwards, so a digest takes
  // the place of the tag.
  val cmd = agent.dockerClient.pullImageCmd(config.getQualifiedRepository())
  (config.digest ?: config.getTag())?.let { cmd.withTag(it) }
  config.getPlatform()?.let { cmd.withPlatform(it) }
  config.getAuthConfig()?.let { cmd.withAuthConfig(AuthConfigEx(it)) }
  return cmd
}
