/*
 * Loads a fixed list of named classes, some tied to modules and some to libraries, and returns the
 * loaded Class objects. getDevcontainersCliModuleClasses turns each entry in MODULES and then
 * LIBRARIES into a Result from Class.forName. mapException rewraps any failure as an
 * IllegalStateException that names the class and its module or library. Every entry is tried
 * before anything is thrown, so a single call reports all classes that failed to load. The object
 * holds no mutable state: both lists are built once, when the object is initialized.
 */
package com.intellij.clouds.docker.devcontainers.cli.classpath

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object DevcontainersCliModule {
  /**
   * Same string as the first module name listed in MODULES.
   */
  const val MODULE_NAME: String = "intellij.clouds.docker.devcontainers.cli"

  /**
   * The result keeps list order, module classes first and then library classes, and repeated names
   * are not merged. kotlinx.serialization.BinaryFormat is listed under both
   * kotlinx-serialization-core and ktor-utils, so the same Class comes back twice.
   */
  fun getDevcontainersCliModuleClasses(): List<Class<*>> {
    // Destructuring the specs relies on their declared property order, name first and class name
    // second. The one-argument Class.forName uses this object's class loader and also initializes
    // each class it loads, so static initializers run here. The result list has one entry per
    // spec, with no filtering.
    val results = MODULES.map { (module, className) ->
      runCatching { Class.forName(className) }
        .mapException { IllegalStateException("Failed to load class $className from module $module", it) }
    } + LIBRARIES.map { (library, className) ->
      runCatching { Class.forName(className) }
        .mapException { IllegalStateException("Failed to load class $className from library $library", it) }
    }

    // Throw the first failure, with all the others attached as suppressed.
    results.mapNotNull { it.exceptionOrNull() }
      .reduceOrNull { first, second -> first.apply { addSuppressed(second) } }
      ?.let { throw it }

    // This line runs only when no Result failed, so getOrNull never yields null here and the list
    // size equals MODULES plus LIBRARIES.
    return results.mapNotNull { it.getOrNull() }
  }

  /**
   * A success is returned unchanged. A failure is replaced by whatever transform builds from its
   * throwable, and the callers pass that throwable in as the cause so the original stack trace is
   * kept.
   */
  private fun <R, T : R> Result<T>.mapException(transform: (Throwable) -> Throwable): Result<T> {
    // let is inline, so this return exits mapException itself and the success path below is
    // skipped.
    exceptionOrNull()?.let { return Result.failure(transform(it)) }
    return this
  }

  /**
   * Each pair maps a module name to one class it is expected to provide. The module name appears
   * only in error messages.
   */
  private val MODULES: List<ModuleResolveSpec> = listOf(
    "intellij.clouds.docker.devcontainers.cli" to "com.intellij.clouds.docker.devcontainers.cli.Main",
    "intellij.clouds.docker.agent" to "com.intellij.docker.agent.DockerAgent",
    "intellij.platform.eel" to "com.intellij.platform.eel.EelApi",
    "intellij.platform.bootstrap.coroutine" to "kotlin.coroutines.jvm.internal.DebugProbesKt",
    "intellij.platform.util.coroutines" to "com.intellij.platform.util.coroutines.CoroutineScopeKt",
    "intellij.platform.remoteServers.agent.rt" to "com.intellij.remoteServer.agent.RemoteAgent",
  ).map { ModuleResolveSpec(it.first, it.second) }

  /**
   * A library may appear several times with different classes, for example Guava twice, and each
   * entry is loaded and reported on its own. The first string is used only to build the failure
   * message.
   */
  private val LIBRARIES: List<LibraryResolveSpec> = listOf(
    "Guava" to "com.google.common.util.concurrent.internal.InternalFutureFailureAccess",
    "Guava" to "com.google.common.annotations.Beta",
    "bouncy-castle-provider" to "org.bouncycastle.cert.AttributeCertificateHolder",
    "bouncy-castle-provider" to "org.bouncycastle.LICENSE",
    "bouncy-castle-provider" to "org.bouncycastle.asn1.bsi.BSIObjectIdentifiers",
    "com.github.docker-java:docker-java-api:3.3.0" to "com.github.dockerjava.api.DockerClient",
    "com.github.docker-java:docker-java-core:3.3.0" to "com.github.dockerjava.core.InvocationBuilder",
    "com.github.docker-java:docker-java-transport-httpclient5:3.3.0" to "com.github.dockerjava.httpclient5.ApacheDockerHttpClient",
    "com.github.docker-java:docker-java-transport-httpclient5:3.3.0" to "org.apache.hc.client5.http.AuthenticationStrategy",
    "com.github.docker-java:docker-java-transport-httpclient5:3.3.0" to "org.apache.hc.core5.annotation.Contract",
    "com.github.docker-java:docker-java-transport:3.3.0" to "com.github.dockerjava.transport.DockerHttpClient",
    "commons-cli" to "org.apache.commons.cli.AlreadySelectedException",
    "commons-compress" to "org.apache.commons.compress.MemoryLimitException",
    "commons-io" to "org.apache.commons.io.ByteOrderMark",
    "commons-lang3" to "org.apache.commons.lang3.AnnotationUtils",
    "jackson" to "com.fasterxml.jackson.core.Base64Variant",
    "jackson-databind" to "com.fasterxml.jackson.annotation.JacksonAnnotation",
    "jackson-databind" to "com.fasterxml.jackson.databind.AbstractTypeResolver",
    "jackson-dataformat-yaml" to "com.fasterxml.jackson.dataformat.yaml.JacksonYAMLParseException",
    "jackson-module-kotlin" to "com.fasterxml.jackson.module.kotlin.ArgumentBucket",
    "javax.activation" to "javax.activation.FileDataSource",
    "jetbrains-annotations" to "org.intellij.lang.annotations.Flow",
    "jna" to "com.sun.jna.AltCallingConvention",
    "jna" to "com.sun.jna.platform.DesktopWindow",
    "kotlin-reflect" to "kotlin.reflect.full.IllegalCallableAccessException",
    "kotlin-stdlib" to "kotlin.BuilderInference",
    "kotlinx-collections-immutable" to "kotlinx.collections.immutable.ImmutableCollection",
    "kotlinx-coroutines-core" to "kotlinx.coroutines.AbstractCoroutine",
    "kotlinx-io-core" to "kotlinx.io.bytestring.BenignDataRace",
    "kotlinx-io-core" to "kotlinx.io.AlwaysSharedCopyTracker",
    "kotlinx-serialization-core" to "kotlinx.serialization.BinaryFormat",
    "kotlinx-serialization-json" to "kotlinx.serialization.json.ClassDiscriminatorMode",
    "kotlinx-serialization-json-io" to "kotlinx.serialization.json.io.internal.IoSerialReader",
    "ktor-client-auth" to "io.ktor.client.plugins.auth.AtomicCounter",
    "ktor-client-content-negotiation" to "io.ktor.client.plugins.contentnegotiation.ContentConverterException",
    "ktor-client-core" to "io.ktor.client.HttpClient",
    "ktor-client-core" to "io.ktor.events.EventDefinition",
    "ktor-client-core" to "io.ktor.http.cio.CIOHeaders",
    "ktor-client-core" to "io.ktor.http.BadContentTypeFormatException",
    "ktor-client-core" to "io.ktor.serialization.Configuration",
    "ktor-client-core" to "io.ktor.sse.ServerSentEvent",
    "ktor-client-core" to "io.ktor.websocket.serialization.WebsocketChannelSerializationKt",
    "ktor-client-core" to "io.ktor.websocket.CloseReason",
    "ktor-client-encoding" to "io.ktor.client.plugins.compression.AfterRenderHook",
    "ktor-client-java" to "io.ktor.client.engine.java.Java",
    "ktor-client-logging" to "io.ktor.client.plugins.logging.HttpClientCallLogger",
    "ktor-io" to "io.ktor.utils.io.BufferedByteWriteChannel",
    "ktor-serialization-kotlinx-json" to "io.ktor.serialization.kotlinx.json.ExperimentalJsonConverter",
    "ktor-serialization-kotlinx-json" to "io.ktor.serialization.kotlinx.KotlinxSerializationConverter",
    "ktor-utils" to "kotlinx.serialization.BinaryFormat",
    "ktor-utils" to "io.ktor.util.AttributeKey",
    "pty4j" to "com.pty4j.PtyProcessOptions",
    "slf4j-api" to "org.slf4j.ILoggerFactory",
  ).map { LibraryResolveSpec(it.first, it.second) }

  /**
   * Property order matters because the lambdas in getDevcontainersCliModuleClasses destructure
   * this class as (module, className).
   */
  private data class ModuleResolveSpec(
    val module: String,
    val className: String,
  )

  /**
   * Destructured as (library, className) in the same way, so its first two properties must keep
   * this order.
   */
  private data class LibraryResolveSpec(
    val library: String,
    val className: String,
  )
}
