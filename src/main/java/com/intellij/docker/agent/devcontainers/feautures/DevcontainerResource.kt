/*
 * Parses devcontainer feature references into a Ref made of registry, namespace, id and tag, and
 * pairs a Ref with an optional cache path. Text enters through the JSON-creator constructor or
 * fromId. It passes through migrateId first, and then extractRef chooses a parse by prefix: an
 * https tarball URL, a path starting with ".", a "builtin:" id, or an OCI reference. The registry
 * field also marks the kind of source, which getSource maps to SourceType and getDependencyId uses
 * to drop the "local" registry.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.net.URL

class DevcontainerResource(
  val ref: Ref,
  val cachePath: String? = null
) {
  data class Ref(
    val registry: String,
    val namespace: String,
    val id: String,
    val tag: String
  ) : Comparable<Ref> {

    /**
     * Copies an already parsed Ref, so the String constructor can delegate to the result of
     * extractRef.
     */
    private constructor(ref: Ref) : this(ref.registry, ref.namespace, ref.id, ref.tag)

    /**
     * Jackson builds a Ref from a plain string, and a malformed string throws from a check or
     * error inside extractRef.
     */
    @JsonCreator constructor(text: String) : this(extractRef(migrateId(text)))

    /**
     * Local refs leave out the registry, so "./feats/x" (registry "local", namespace "./feats", id
     * "x") gives "./feats/x".
     */
    @JsonIgnore fun getDependencyId(): String =
      if (registry == LOCAL_DIR) "$namespace/$id" else "$registry/$namespace/$id"

    override fun toString(): String = "${getDependencyId()}/$tag"

    /**
     * Any registry value other than the three markers is treated as an OCI registry host.
     */
    @JsonIgnore fun getSource(): SourceType = when (registry) {
      DIRECT_TARBALL -> SourceType.DirectTarball
      BUILT_IN -> SourceType.BuiltIn
      LOCAL_DIR -> SourceType.Local
      else -> SourceType.OCIRegistry
    }

    /**
     * Ordering is lexicographic on "dependencyId/tag", for example
     * "ghcr.io/devcontainers/features/go/1".
     */
    override fun compareTo(other: Ref): Int = toString().compareTo(other.toString())

    companion object {
      private const val HTTPS_PREFIX = "https://"
      private const val DIRECT_TARBALL = "tarball"
      private const val BUILT_IN = "builtin:"

      const val LOCAL_DIR = "local"

      const val TARBALL_SUFFIX = ".tgz"
      const val TARBALL_PREFIX = "devcontainer-feature-"

      private const val DEFAULT_TAG = "latest"

      private val VALID_FEATURE_ID_REGEX = "^[a-zA-Z0-9_-]*$".toRegex()

      private const val MIGRATED_FEATURES_PATH = "ghcr.io/devcontainers/features"
      private val MIGRATED_FEATURES = setOf("aws-cli", "azure-cli", "desktop-lite", "docker-in-docker", "docker-from-docker",
                                            "dotnet", "git", "git-lfs", "github-cli", "java", "kubectl-helm-minikube", "node",
                                            "powershell", "python", "ruby", "rust", "sshd", "terraform")
      private val RENAMED_FEATURES = mapOf("golang" to "go", "common" to "common-utils")

      /**
       * A bare id of the first feature collection ("node", "golang") stands for the first version of
       * that feature in its new registry; any other id is returned as is.
       */
      internal fun migrateId(id: String): String = when {
        id in MIGRATED_FEATURES -> "$MIGRATED_FEATURES_PATH/$id:1"
        // For example, "golang" becomes "ghcr.io/devcontainers/features/go:1".
        id in RENAMED_FEATURES -> "$MIGRATED_FEATURES_PATH/${RENAMED_FEATURES[id]}:1"
        else -> id
      }

      internal fun extractRef(id: String): Ref = when {
        id.startsWith(HTTPS_PREFIX) -> {
          val rawUri = URL(id).toURI()
          val uri = rawUri.normalize()
          val path = uri.path
          // Normalizing must change nothing, so any dot segment in the URL path is rejected.
          check(uri == rawUri && !uri.path.contains("..")) {
            "Suspicious path in feature id: ${uri.path}"
          }
          val tarSuffixInd = path.lastIndexOf(TARBALL_SUFFIX)
          check(tarSuffixInd >= 0) { "Directly referenced feature must have .tgz extension" }
          val filePrefixInd = path.lastIndexOf(TARBALL_PREFIX)
          check(filePrefixInd >= 0) { "Directly referenced feature must contain $TARBALL_PREFIX" }
          check(filePrefixInd <= tarSuffixInd) { "Unrecognized directly referenced feature format $id" }
          val noFileNamePath = uri.authority + path.substring(0, filePrefixInd - 1)
          val shortId = path.substring(filePrefixInd + TARBALL_PREFIX.length, tarSuffixInd)
          check(VALID_FEATURE_ID_REGEX.matches(shortId)) {
            "Invalid feature ID, may contain only alphanumeric, underscore and dash characters are allowed"
          }
          // Tarball refs always take the tag "latest".
          Ref(DIRECT_TARBALL, noFileNamePath, shortId, DEFAULT_TAG)
        }
        id.startsWith(".") -> {
          // "./features/hello" gives namespace "./features" and id "hello", while "./features/"
          // fails the check below because nothing follows the last slash.
          val lastSepInd = id.lastIndexOf('/')
          check(lastSepInd >= 0) { "A local feature path must contain at least one / character" }
          check(lastSepInd != id.length - 1) { "Missing feature directory/id" }
          val prefixPath = id.substring(0, lastSepInd)
          val shortId = id.substring(lastSepInd + 1)
          Ref(LOCAL_DIR, prefixPath, shortId, DEFAULT_TAG)
        }
        id.startsWith(BUILT_IN) -> {
          val noPrefixId = id.removePrefix(BUILT_IN)
          val lastSepIndex = noPrefixId.lastIndexOf("/")
          // "builtin:lib/x" gives namespace "lib" and id "x", and "builtin:x" gives an empty
          // namespace and id "x".
          val libraryName = if (lastSepIndex >= 0) noPrefixId.substring(0, lastSepIndex).removePrefix("/") else ""
          val shortId = if (lastSepIndex >= 0) noPrefixId.substring(lastSepIndex + 1) else noPrefixId
          Ref(BUILT_IN, libraryName, shortId, DEFAULT_TAG)
        }
        else -> {
          // The last colon after the last slash splits off the tag, so
          // "ghcr.io/devcontainers/features/go:1" gives tag "1", namespace "devcontainers/features",
          // id "go", and the port of "127.0.0.1:5000/features/go" stays in the registry.
          val colonPos = id.lastIndexOf(':').takeIf { it > id.lastIndexOf('/') } ?: -1
          val source = if (colonPos >= 0) id.substring(0, colonPos) else id
          val tag = if (colonPos >= 0) id.substring(colonPos + 1) else DEFAULT_TAG
          val chunks = source.split("/")
          // A registry, at least one namespace segment and an id are required, so "ghcr.io/go" is
          // rejected.
          if (chunks.size < 3) error(DockerAgentBundle.message("devcontainer.invalid.feature.reference"))
          // The segments between the registry and the id are joined back into the namespace.
          Ref(chunks[0], chunks.subList(1, chunks.size - 1).joinToString("/"), chunks.last(), tag)
        }
      }
    }
  }

  enum class SourceType {
    Local,
    DirectTarball,
    OCIRegistry,
    BuiltIn
  }

  companion object {
    /**
     * Reuses the feature's already parsed ref and its cache path, whereas fromId parses the text
     * and sets no cache path.
     */
    fun fromFeature(feature: DevcontainerFeature): DevcontainerResource =
      DevcontainerResource(feature.ref, feature.cachePath)

    fun fromId(id: String): DevcontainerResource = DevcontainerResource(Ref(id))
  }
}
