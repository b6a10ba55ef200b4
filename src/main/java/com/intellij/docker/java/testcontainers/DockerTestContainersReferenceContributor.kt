/*
 * Attaches Docker image references to string arguments of Testcontainers calls in any UAST
 * language. The two patterns built here are combined with or. The first matches the argument of a
 * one-parameter DockerImageName.parse. The second matches the argument of a one-argument
 * constructor of a listed class. The provider evaluates the matched expression to a constant
 * string, parses it into a DockerRepoTag and wraps that in one DockerImagePsiReference.
 */
package com.intellij.docker.java.testcontainers

import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.image.DockerImagePsiReference
import com.intellij.patterns.PsiJavaPatterns.psiClass
import com.intellij.patterns.PsiJavaPatterns.psiMethod
import com.intellij.patterns.StandardPatterns.or
import com.intellij.patterns.StandardPatterns.string
import com.intellij.patterns.uast.callExpression
import com.intellij.patterns.uast.injectionHostUExpression
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider
import com.intellij.psi.uastReferenceProvider
import org.jetbrains.uast.UExpression

/**
 * Register docker PSI references in Java code to resolve them against the Docker image.
 * <p>
 * The provider is registered into [PsiReferenceRegistrar] obtained from
 * [PsiReferenceContributor#registerReferenceProviders].
 * <p>
 * Supported method invocations are:
 * <p>
 * * org.testcontainers.utility.DockerImageName#parse(String)
 * * Single-argument constructors of RemoteDockerImage, GenericContainer and the listed Testcontainers containers.
 */
class DockerTestContainersReferenceContributor : PsiReferenceContributor() {

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // DockerImageName.parse
    val parse = injectionHostUExpression().callParameter(
      0,
      callExpression()
        .withMethodName("parse")
        .withAnyResolvedMethod(psiMethod()
                                 .withParameterCount(1)
                                 .definedInClass("org.testcontainers.utility.DockerImageName"))
    )

    // The trailing 1 restricts the match to constructor calls with exactly one argument. For
    // example, new GenericContainer("redis:7") matches, but calls with more arguments do not.
    val dockerImageConstructors = injectionHostUExpression().callParameter(
      0,
      callExpression().constructor(psiClass().withQualifiedName(string().oneOf(
        "org.testcontainers.images.RemoteDockerImage",
        "org.testcontainers.containers.GenericContainer",
        "org.testcontainers.containers.PostgreSQLContainer",
        "org.testcontainers.containers.MySQLContainer",
        "org.testcontainers.containers.MSSQLServerContainer",
        "org.testcontainers.containers.MongoDBContainer",
        "org.testcontainers.containers.MariaDBContainer",
        "org.testcontainers.containers.Db2Container",
        "org.testcontainers.vault.VaultContainer",
        "org.testcontainers.containers.ClickHouseContainer",
        "org.testcontainers.containers.CassandraContainer"
      )), 1
    )
    )

    val pattern = or(parse, dockerImageConstructors)
    // Arguments that do not evaluate to a String, such as non-constant expressions, get no
    // reference.
    val provider = uastReferenceProvider(UExpression::class.java) {
      uExpr, context ->
      val text = uExpr.evaluate() as? String ?: return@uastReferenceProvider PsiReference.EMPTY_ARRAY
      // Evaluation folds constant expressions, so "postgres:" + "15" is parsed as the single text
      // "postgres:15".
      val repoTag = DockerRepoTag.fromString(text)
      // The reference is created from the provider's processing context, and each matched argument
      // gets exactly one reference.
      arrayOf(DockerImagePsiReference.createDockerImagePsiReference(context, repoTag))
    }

    // A single registration covers both call shapes through the combined pattern.
    registrar.registerUastReferenceProvider(pattern, provider)
  }
}
