package com.intellij.docker.example

import com.intellij.docker.agent.ServicesRegistrar
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.io.path.inputStream
import standin.features.FeatureServerStandIn

/**
 * The host's part for dev container features (`devcontainer-up`): the places the features of
 * example/features come from. `hello` is published to the local registry as an OCI artifact
 * (scripts/publish-feature.sh), `stamp` is packed as a tarball, and the stand-in feature server
 * serves both over HTTPS on 127.0.0.1:$FEATURES_PORT (default 5443) with the stand-ins'
 * certificate (src/test/resources/registry/standin.p12), which this host trusts.
 */
fun <T> withFeatureSources(block: () -> T): T {
  val password = "changeit".toCharArray()
  // The one PKCS12 store serves as the trust store here and as the key store below.
  val keyStore = KeyStore.getInstance("PKCS12").apply { Path.of("src/test/resources/registry/standin.p12").inputStream().use { load(it, password) } }
  val trusting = SSLContext.getInstance("TLS").apply { init(null, TrustManagerFactory.getInstance("PKIX").apply { init(keyStore) }.trustManagers, null) }
  // Feature downloads made through the registered SSL context trust the server's certificate.
  ServicesRegistrar.register(ServicesRegistrar.SSL_CONTEXT_PROVIDER_SERVICE) { trusting }
  val serving = SSLContext.getInstance("TLS").apply { init(KeyManagerFactory.getInstance("PKIX").apply { init(keyStore, password) }.keyManagers, null, null) }
  // The temporary folder is what the feature server serves; the stamp tarball is written into it.
  val files = Files.createTempDirectory("example-features")
  for (command in listOf(listOf("scripts/publish-feature.sh", "example/features/hello", "example-features/hello", "1"),
                         listOf("tar", "-C", "example/features/stamp", "-czf", "$files/devcontainer-feature-stamp.tgz", "."))) {
    // A nonzero exit from publishing or packing stops everything before the server starts.
    // inheritIO shows their output.
    check(ProcessBuilder(command).inheritIO().start().waitFor() == 0) { "failed: $command" }
  }
  // A non-numeric FEATURES_PORT throws. use closes the server after the block, also when it
  // throws.
  return FeatureServerStandIn(serving, files, port = System.getenv("FEATURES_PORT")?.toInt() ?: 5443).use { block() }
}
