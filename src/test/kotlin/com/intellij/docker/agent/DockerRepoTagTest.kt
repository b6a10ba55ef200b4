/*
 * Checks how DockerRepoTag.fromString splits an image reference, how matchesRepoTag fills in the
 * implied parts of a short name, and how toValidDockerRepoTag rewrites a reference that fails
 * isValidReferenceFormat. Every tag checked here starts from fromString.
 */
package com.intellij.docker.agent

import com.intellij.docker.agent.impl.toValidDockerRepoTag
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DockerRepoTagTest {
  @Test
  fun `a reference with registry, port, namespace, tag and digest is split into its parts`() {
    // The first segment keeps its port as the domain. Only the next segment is the namespace, and
    // the rest up to the colon is the simple name, so "app/web" keeps its slash.
    val tag = DockerRepoTag.fromString("registry.example.com:5000/team/app/web:1.2@sha256:0123abcd")
    assertEquals("registry.example.com:5000", tag.domain)
    assertEquals("team", tag.namespace)
    assertEquals("app/web", tag.simpleRepositoryName)
    assertEquals("1.2", tag.tagNotNull)
    assertEquals("sha256:0123abcd", tag.digest)
    assertEquals("registry.example.com:5000/team/app/web:1.2@sha256:0123abcd", tag.fullyQualifiedReference)
    // The agent's repository config drops the digest: qualifiedTag ends at the tag.
    assertEquals("registry.example.com:5000/team/app/web:1.2", tag.toAgentRepositoryConfig().qualifiedTag)
  }

  @Test
  fun `the default registry, namespace and tag are implied when matching`() {
    val nginx = DockerRepoTag.fromString("nginx")
    assertNull(nginx.domain)
    assertTrue(nginx.matchesRepoTag("nginx:latest"))
    assertTrue(nginx.matchesRepoTag("docker.io/library/nginx:latest"))
    assertFalse(nginx.matchesRepoTag("nginx:1.25"))
    // An explicit registry is never replaced by the default one, so a localhost:5000 tag doesn't
    // match Docker Hub's nginx.
    assertFalse(DockerRepoTag.fromString("localhost:5000/nginx").matchesRepoTag("docker.io/library/nginx:latest"))
    // index.docker.io with the library namespace counts as the defaults, so a null registry and a
    // null namespace own it.
    assertTrue(DockerRepoTag.fromString("index.docker.io/library/nginx").isOwnedBy(null, null))
  }

  @Test
  fun `a malformed reference is not valid and normalizes to a valid one`() {
    assertTrue(DockerRepoTag.fromString("localhost:5000/team/app:v1.0").isValidReferenceFormat)
    assertFalse(DockerRepoTag.fromString("Team/My App:v 1").isValidReferenceFormat)
    assertFalse(DockerRepoTag.fromString("app:-dev").isValidReferenceFormat)
    // The case is lowered, the space in the name becomes a dash and the space in the tag becomes
    // an underscore.
    assertEquals("team/my-app:v_1", toValidDockerRepoTag(DockerRepoTag.fromString("Team/My App:v 1")).fullyQualifiedReference)
    // The run ".-" collapses to "-" while the double underscore stays, and the tag's leading dash
    // becomes an underscore.
    assertEquals("a__b-c:_dev", toValidDockerRepoTag(DockerRepoTag.fromString("a__b.-c:-dev")).fullyQualifiedReference)
  }
}
