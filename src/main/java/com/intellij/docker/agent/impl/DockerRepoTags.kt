package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerRepoTag

private val INVALID_PATH_CHARS = "[^a-z0-9._-]+".toRegex()
/**
 * Examples: "a..b" becomes "a-b", while "a__b" and "a---b" stay as they are.
 */
private val SEPARATORS = "[._-]{2,}".toRegex()
private val INVALID_TAG_CHARS = "[^A-Za-z0-9_.-]".toRegex()
private const val MAX_TAG_LENGTH = 128

/**
 * Returns a copy of the reference in the form the engine accepts: every path component in lower
 * case, made of letters and digits joined by one `.`, `_`, `__` or a run of `-`; the tag made of
 * `[A-Za-z0-9_.-]`, not starting with `.` or `-`, at most 128 characters. The domain and the
 * digest are kept as they are.
 */
fun toValidDockerRepoTag(repoTag: DockerRepoTag): DockerRepoTag {
  val result = repoTag.clone()
  result.namespace = repoTag.namespace?.let(::toValidPathComponent)
  // Each "/"-separated part is fixed on its own, so "My Repo/Sub" becomes "my-repo/sub".
  result.setRepository(repoTag.simpleRepositoryName.split("/").joinToString("/", transform = ::toValidPathComponent))
  // A default tag is left as it is. Only a custom tag is rewritten.
  if (repoTag.hasCustomTag()) {
    result.setTag(toValidTag(repoTag.tagNotNull))
  }
  return result
}

/**
 * Whether the text is an image reference as the engine takes it: a repository, with an optional
 * tag and digest (neither empty), that reads the same once parsed and made valid.
 */
fun isValidRepoTag(repoTag: String): Boolean {
  val parsed = DockerRepoTag.fromString(repoTag)
  return parsed.qualifiedRepository.isNotEmpty() && parsed.tagNotNull.isNotEmpty() && parsed.digest?.isEmpty() != true &&
         (parsed.fullyQualifiedReference == repoTag || parsed.getFullyQualifiedReference(true) == repoTag) &&
         parsed.isValidReferenceFormat
}

private fun toValidPathComponent(component: String): String =
  component.lowercase()
    .replace(INVALID_PATH_CHARS, "-")
    .replace(SEPARATORS) { if (it.value == "__" || it.value.all { c -> c == '-' }) it.value else "-" }
    .trim('.', '_', '-')

private fun toValidTag(tag: String): String {
  val replaced = tag.replace(INVALID_TAG_CHARS, "_")
  // Only the first character is replaced, so ".x" becomes "_x".
  val valid = if (replaced.startsWith(".") || replaced.startsWith("-")) "_" + replaced.substring(1) else replaced
  // Replacement is one character for one, so cutting to 128 afterwards gives a length in range.
  return valid.take(MAX_TAG_LENGTH)
}
