package com.intellij.docker.example

import kotlin.system.exitProcess

/**
 * The example host: does the host's part (the stand-in application, what the host hands the
 * project's entry classes) and calls them. One sub-command per part of the project.
 */
fun main(args: Array<String>) {
  // Everything after the sub-command name goes to it. "--git" stays in rest for
  // devcontainerUpGitExample.
  val rest = args.drop(1)
  when (args.firstOrNull()) {
    "devcontainer-model" -> devcontainerModel(rest)
    "devcontainer-extract" -> devcontainerExtractExample(rest)
    "devcontainer-up" -> if (rest.firstOrNull() == "--git") devcontainerUpGitExample(rest) else withFeatureSources { devcontainerUpExample(rest) }
    "devcontainer" -> devcontainerExample(rest)
    "devcontainer-features" -> devcontainerFeatures(rest)
    "files" -> runFiles(rest)
    "agent" -> agentExample()
    "agent-exec" -> agentExecExample(rest)
    "deploy" -> deployExample(rest)
    "docker-cli" -> dockerCli(rest)
    "docker-ssh" -> dockerSshExample(rest)
    "registry" -> registryExample(rest)
    "compose-file" -> composeFile(rest)
    "dockerfile" -> dockerFileExample(rest)
    "hosted" -> hostedExample(rest)
    "launcher" -> launcherExample(rest)
    "devcontainer-connector" -> devcontainerConnectorExample(rest)
    "container-settings" -> containerSettingsExample(rest)
    "docker-target" -> dockerTargetExample(rest)
    "compose-target" -> composeTargetExample(rest)
    else -> {
      // An unknown or missing sub-command exits with 2, the same code as the other usage errors.
      System.err.println("usage: <sub-command> [arguments]")
      exitProcess(2)
    }
  }
}
