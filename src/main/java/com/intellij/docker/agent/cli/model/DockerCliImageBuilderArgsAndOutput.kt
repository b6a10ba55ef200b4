/*
 * Builds the argument list for `docker build` from a deployment config, and reads build output
 * lines back to find the image ID and tag. The arguments come in a fixed order: build args, custom
 * options, the Dockerfile, tags, and the context folder last. Both parsers search from the last
 * matching line backward and try BuildKit-style lines before the classic "Successfully ..." lines.
 */
package com.intellij.docker.agent.cli.model

import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.eel.DockerEel
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.util.ParametersListParser
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.agent.util.withStringBefore
import org.jetbrains.annotations.ApiStatus
import java.nio.file.Path

@ApiStatus.Experimental
suspend fun DockerAgentDeploymentConfig.asDockerBuildCommandlineArgs(buildOptionsNormalization: (String) -> Array<String> = ParametersListParser::parseToArray): List<String> {
  val args = mutableListOf<String>()

  // Each variable becomes a `--build-arg` pair; when normalizedValue is null, the argument is the
  // bare variable name.
  buildArgs?.forEach { ev ->
    val value = ev.normalizedValue()?.let { it.withStringBefore("=") } ?: ""
    args.addAll(listOf("--build-arg", "${ev.name}$value"))
  }

  // Each custom option string may expand into several arguments through the supplied normalization
  // function.
  customBuildOptions?.forEach { option ->
    args.addAll(buildOptionsNormalization(option))
  }

  file?.path?.let {
    args.add("-f")
    args.add(DockerEel.getFacade(Path.of(it)).toBuildEnvPath(it))
  }

  imageTags?.forEach {
    args.add("-t")
    args.add(it)
  }

  // The context path must stay last and defaults to the current directory.
  args.add(customContextFolder?.path ?: ".")

  return args.toList()
}

fun List<String>.extractImageIdFromStdOut(): String? {
  @Suppress("SpellCheckingInspection")
  val bxi = lastOrNull { line -> BUILDKIT_IMAGE_ID_LINE_PREFIXES.any { line.contains(it) } }
    ?.let { line ->
      line.split(" ")
        .firstOrNullWithPrefixWithoutPrefix("$SHA256")
        ?.trim()
    }

  val idCandidate = bxi
                    ?: lastOrNullWithPrefixWithoutPrefix("Successfully built")?.trim()
                    ?: lastOrNullSha256Line()

  // A 64-character digest is cut to its first 12 characters to give the short ID.
  return idCandidate?.substring(0, SHORT_ID_LENGTH)
}

internal fun List<String>.extractImageTagFromStdOut(): String? {
  val lastNamingTo = lastOrNull { line ->
    line.contains("naming to")
  }

  if (lastNamingTo != null) {
    // Only tokens under `docker.io/library/` are recognized, so "naming to docker.io/library/app"
    // yields "app".
    val imageTag = lastNamingTo.split(" ")
      .firstOrNullWithPrefixWithoutPrefix(TAG_PREFIX)

    if (imageTag != null) {
      // A tag without a version gets one, for example "app" becomes "app:latest".
      return if (imageTag.contains(":")) imageTag else "$imageTag:latest"
    }
  }

  val successfullyTaggedLine = lastOrNullWithPrefixWithoutPrefix("Successfully tagged")
  return successfullyTaggedLine?.trim()
}

private fun List<String>.firstOrNullWithPrefixWithoutPrefix(prefix: String): String? = firstOrNull { line -> line.startsWith(prefix) }?.removePrefix(prefix)
private fun List<String>.lastOrNullWithPrefixWithoutPrefix(prefix: String): String? = lastOrNull { line -> line.startsWith(prefix) }?.removePrefix(prefix)
private fun List<String>.lastOrNullSha256Line(): String? {
  return lastOrNull { line ->
    line.isNotEmpty() && line.trim().matchesSha256FormatOrNull()
  }?.trim()
}

private fun String.matchesSha256FormatOrNull(): Boolean {
  // Accepts exactly 64 characters, each a digit or lowercase letter.
  return length == 64 && all { it in '0'..'9' || it in 'a'..'z' }
}

// Rewrites `$NAME` and `$env:NAME` references into the `${NAME}` form; other values are kept as is.
private fun DockerEnvVar.normalizedValue() = value?.nullize()?.let { envVarValue ->
  envVarValue.let {
    val deprecatedPrefix = "\$env:"
    // Values already in `${...}` form pass through, while `$env:HOME` and `$HOME` both become
    // `${HOME}`.
    if (it.startsWith("$")) {
      if (it.startsWith("\${") && it.endsWith("}")) {
        it
      }
      else {
        "\${${it.removePrefix(deprecatedPrefix).removePrefix("$")}}"
      }
    }
    else {
      it
    }
  }
}

private const val TAG_PREFIX = "docker.io/library/"
private const val SHORT_ID_LENGTH = 12
private const val SHA256 = "sha256:"
private val BUILDKIT_IMAGE_ID_LINE_PREFIXES = listOf("writing image", "exporting manifest list", "exporting config")
