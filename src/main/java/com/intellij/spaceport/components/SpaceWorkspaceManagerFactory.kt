package com.intellij.spaceport.components

import circlet.client.api.impl.ApiClassesDeserializer
import circlet.client.api.impl.registerArenas
import circlet.client.api.impl.tombstones.registerArenaTombstones
import circlet.grant
import circlet.platform.api.ClientIDE
import circlet.platform.api.ClientInfo
import circlet.platform.api.ClientOS
import circlet.platform.api.ClientType
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import circlet.platform.metrics.product.app.MetricsComponent
import circlet.platform.workspaces.WorkspaceConfiguration
import circlet.rd.api.spaceport.RdDevEnvService
import circlet.workspaces.WorkspaceManager
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.spaceport.runtime.spaceLongActivityDispatcher
import com.intellij.spaceport.utils.SpaceCredentialPersistence
import com.intellij.util.PlatformUtils
import com.intellij.util.system.OS
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import libraries.coroutines.extra.Lifetime
import platform.common.ApiGrantContext
import runtime.mutableUi
import runtime.persistence.InMemoryPersistence
import runtime.persistence.PersistenceConfiguration

class SpaceWorkspaceManagerFactory(private val managerHost: SpaceWorkspaceManagerHost) {
  /**
   * Holds the one deferred shared by every caller; it stays set for the life of the factory, so
   * registration runs at most once per factory instance.
   */
  private val globalRegistry = AtomicReference<CompletableDeferred<ExtendableSerializationRegistry>>()

  // To avoid race condition during initialization of the global registry,
  // we use `globalRegistry` as an initialization lock and result holder.
  // The first call of `createSerializationRegistry` will complete the deferred value,
  // while all other calls will just await the result and return it.
  private suspend fun createSerializationRegistry(): ExtendableSerializationRegistry {
    val registry = ExtendableSerializationRegistry.global
    val globalRegistryResult = CompletableDeferred<ExtendableSerializationRegistry>()
    // the first CAS success will perform registration and complete `globalRegistryResult`,
    // other failed CAS calls will just await the result of `globalRegistry` later.
    if (globalRegistry.compareAndSet(null, globalRegistryResult)) {
      // NonCancellable keeps a cancelled first caller from leaving the deferred unfinished, which
      // would make every later caller wait forever.
      withContext(spaceLongActivityDispatcher + NonCancellable) {
        // Register the whole Space data model
        val arenasRegistry = registry.arenasRegistry
        registerArenas(arenasRegistry)
        registerArenaTombstones(arenasRegistry)
        ApiClassesDeserializer(registry).registerDeserializers()

        // Register current set of CodeCanvas data models
        circlet.rd.api.impl.registerArenas(arenasRegistry)
        circlet.rd.api.impl.tombstones.registerArenaTombstones(arenasRegistry)
        circlet.rd.api.impl.ApiClassesDeserializer(registry).registerDeserializers()

        // Completing inside the block means waiters resume only after every registration step
        // above has run.
        globalRegistryResult.complete(registry)
      }
    }
    // Wait for the result that is either completed during current `createSerializationRegistry` call
    // or during some other call that was executed earlier
    return globalRegistry.get().await()
  }

  private fun registerSupportedApiFlags() {
    // Make deserializer of model aware about supported flags
    val supportedFlags = setOf(
      RdDevEnvService.Flags.CreateDevEnvFormV3
    )
    // Existing grants are kept and the supported flags are added to them; with no grant context
    // yet, the flags start from an empty set.
    val grants = (mutableUi?.get(ApiGrantContext.Key) as ApiGrantContext?)?.grants ?: emptySet()
    // When mutableUi is null this stays null and no flags are registered.
    mutableUi = mutableUi?.plus(
      ApiGrantContext(
        grants + supportedFlags.map { grant(it) }
      )
    )
  }

  suspend fun createWorkspaceManager(lt: Lifetime, workspaceConfig: WorkspaceConfiguration): WorkspaceManager {
    // The registry must be filled before the manager is built so that incoming models can be
    // deserialized.
    createSerializationRegistry()
    registerSupportedApiFlags()

    // Persistence is in memory with the nothing configuration, so workspace state is not kept
    // across restarts; credentials come from the server's credential persistence.
    return WorkspaceManager(
      lt,
      null,
      host = managerHost,
      persistence = InMemoryPersistence(),
      credentialProvider = SpaceCredentialPersistence(workspaceConfig.server),
      persistenceConfiguration = PersistenceConfiguration.nothing,
      workspaceConfig = workspaceConfig,
      clientType = ClientType.IDE,
      clientInfo = makeClientInfo(),
      flagChecker = IdeApiFlagChecker(),
      remoteMetrics = MetricsComponent()
    )
  }

  private fun makeClientInfo(): ClientInfo {
    val os = when (OS.CURRENT) {
      OS.Windows -> ClientOS.Windows
      OS.macOS -> ClientOS.MacOS
      OS.Linux -> ClientOS.Linux
      // FreeBSD has no ClientOS entry of its own and is reported as Other.
      OS.FreeBSD, OS.Other -> ClientOS.Other
    }
    val appInfo = ApplicationInfo.getInstance()
    val ideType = when {
      PlatformUtils.isIdeaCommunity() -> ClientIDE.IDEACommunity
      PlatformUtils.isIdeaUltimate() -> ClientIDE.IDEAUltimate
      PlatformUtils.isCLion() -> ClientIDE.CLion
      PlatformUtils.isAppCode() -> ClientIDE.AppCode
      PlatformUtils.isDataGrip() -> ClientIDE.DataGrip
      PlatformUtils.isDataSpell() -> ClientIDE.DataSpell
      PlatformUtils.isGoIde() -> ClientIDE.GoLand
      PlatformUtils.isIdeaEducational() -> ClientIDE.IDEAEdu
      PlatformUtils.isPhpStorm() -> ClientIDE.PhpStorm
      PlatformUtils.isPyCharmCommunity() -> ClientIDE.PyCharmCommunity
      PlatformUtils.isPyCharmEducational() -> ClientIDE.PyCharmEdu
      // Order matters here: the Community and Educational checks must run before the general
      // PyCharm check, or every PyCharm edition would report as Professional.
      PlatformUtils.isPyCharm() -> ClientIDE.PyCharmProfessional
      PlatformUtils.isRubyMine() -> ClientIDE.RubyMine
      PlatformUtils.isWebStorm() -> ClientIDE.WebStorm
      else -> ClientIDE.Other
    }
    return ClientInfo(
      os = os,
      ide = ideType,
      ideVersion = appInfo.fullVersion
    )
  }
}
