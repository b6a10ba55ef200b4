/*
 * Registers the Testcontainers reference contributor on a bare registrar and feeds it synthetic
 * Java calls whose arguments are string literals. DockerImageName.parse and a one-argument
 * container constructor each give one reference covering the repository part. A two-argument
 * constructor, an unrelated class, an unrelated method and DockerImageName.of give none.
 */
package com.intellij.docker.java.testcontainers

import com.intellij.docker.example.JavaCall
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.psi.PsiReferenceRegistrar
import org.jetbrains.uast.UastCallKind
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class DockerTestContainersReferenceContributorTest {
  private val project = ProjectImpl("testcontainers", null)
  private val registrar = PsiReferenceRegistrar().also { DockerTestContainersReferenceContributor().registerReferenceProviders(it) }

  /**
   * Builds a call of the given kind with the literals as its arguments, then gathers the
   * references registered for every argument.
   */
  private fun references(kind: UastCallKind, className: String, method: String, vararg literals: String) =
    JavaCall(project, kind, className, method, literals.toList()).valueArguments.flatMap { registrar.getReferencesByElement(it).toList() }

  @Test
  fun `image names in DockerImageName parse and one-argument container constructors`() {
    val parse = references(UastCallKind.METHOD_CALL, "org.testcontainers.utility.DockerImageName", "parse", "busybox:latest").single()
    assertEquals("busybox", parse.rangeInElement.substring(parse.element.text))
    assertEquals("busybox:latest", parse.canonicalText)
    // Resolution is expected to find busybox:latest among the engine's images.
    assertEquals(true, parse.resolve()?.text?.contains("busybox:latest"))

    val vault = references(UastCallKind.CONSTRUCTOR_CALL, "org.testcontainers.vault.VaultContainer", "VaultContainer", "hashicorp/vault:1.13").single()
    assertEquals("hashicorp/vault", vault.rangeInElement.substring(vault.element.text))
    // The vault image is not among the engine's images, so it resolves to null.
    assertNull(vault.resolve())

    assertEquals(emptyList<Any>(), references(UastCallKind.CONSTRUCTOR_CALL, "org.testcontainers.containers.GenericContainer", "GenericContainer", "redis:7", "x"))
    assertEquals(emptyList<Any>(), references(UastCallKind.CONSTRUCTOR_CALL, "org.example.OtherContainer", "OtherContainer", "redis:7"))
    assertEquals(emptyList<Any>(), references(UastCallKind.METHOD_CALL, "java.lang.String", "valueOf", "busybox:latest"))
    assertEquals(emptyList<Any>(), references(UastCallKind.METHOD_CALL, "org.testcontainers.utility.DockerImageName", "of", "busybox:latest"))
  }
}
