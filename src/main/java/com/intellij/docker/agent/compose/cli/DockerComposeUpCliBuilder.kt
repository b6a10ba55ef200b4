/*
 * Builds the argument list for a compose `up` command. Each `with*` call only stores a value in a
 * mutable field and returns the same builder, so calls chain and later calls overwrite earlier
 * ones. `build` emits the stored values in a fixed order: global options before `up`, then the
 * `up` flags, scaling, extra subcommand options, and the service names last.
 */
package com.intellij.docker.agent.compose.cli

import com.intellij.docker.agent.cli.compose.AbstractDockerComposeCmdCliBuilder
import com.intellij.docker.agent.util.CommandLineData
import com.intellij.docker.agent.util.DockerComposeLocalPtyOptions
import com.intellij.docker.agent.util.nullize
import kotlin.jvm.JvmOverloads

class DockerComposeUpCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeUpCliBuilder>() {

    private var services: List<String>? = null
    private var noDeps: Boolean = false
    private var detached: Boolean = false
    private var exitCodeFromService: String? = null
    /**
     * Scaling collects entries from both `withScaledServices` and `withServiceScaled`. It is never
     * cleared, and a repeated service keeps its last count. Entries are emitted in insertion order
     * because `mutableMapOf` keeps that order.
     */
    private var perServiceScaling: MutableMap<String, Int> = mutableMapOf()
    private var forceBuild: Boolean = false
    private var removeOrphans: Boolean = false
    private var noStart: Boolean = false
    private var noBuild: Boolean = false
    private var forceRecreate: Boolean = false
    private var attachDependencies: Boolean = false
    private var renewAnonVolumes: Boolean = false
    private var alwaysRecreate: Boolean = false
    private var noRecreate: Boolean = false
    private var abortOnContainerExit: Boolean = false
    private var timeout: Int? = null
    private var compatibilityMode: Boolean = false
    private var profiles: List<String>? = null
    private var ptyOptions: DockerComposeLocalPtyOptions? = null
    private var noLogPrefix: Boolean = false

  /**
   * Lets the generic base class return this concrete type from its own chained setters.
   */
  override val thisBuilder: DockerComposeUpCliBuilder
    get() = this

  fun withProfiles(profiles: List<String>) = apply { this.profiles = profiles }

  fun withCompatibilityMode(enable: Boolean) = apply { this.compatibilityMode = enable }

  fun withTimeout(timeout: Int?) = apply { this.timeout = timeout }

  fun withAlwaysRecreate(alwaysRecreate: Boolean) = apply { this.alwaysRecreate = alwaysRecreate }

  fun withNoRecreate(noRecreate: Boolean) = apply { this.noRecreate = noRecreate }

  fun withAbortOnContainerExit(abortOnContainerExit: Boolean) = apply { this.abortOnContainerExit = abortOnContainerExit }

  fun withRenewAnonVolumes(renewAnonVolumes: Boolean) = apply { this.renewAnonVolumes = renewAnonVolumes }

  fun withNoStart(noStart: Boolean) = apply { this.noStart = noStart }

  fun withNoBuild(noBuild: Boolean) = apply { this.noBuild = noBuild }

  fun withForceRecreate(forceRecreate: Boolean) = apply { this.forceRecreate = forceRecreate }

  fun withAttachDependencies(attachDependencies: Boolean) = apply { this.attachDependencies = attachDependencies }

  fun withRemoveOrphans(removeOrphans: Boolean) = apply { this.removeOrphans = removeOrphans }

  /**
   * Merges into the existing counts instead of replacing the map. For example, {web=2} followed by
   * {web=3, db=1} leaves web=3 and db=1.
   */
  fun withScaledServices(scaledServices: Map<String, Int>) = apply { this.perServiceScaling.putAll(scaledServices) }

  /**
   * Replaces any earlier service list rather than appending to it.
   */
  fun withServices(vararg services: String) = apply { this.services = services.asList() }

  fun withServiceScaled(service: String, count: Int) = apply { this.perServiceScaling[service] = count }

  /**
   * Build the services before starting the containers
   */
  @JvmOverloads
  fun withForcedBuild(forceBuild: Boolean = true) = apply { this.forceBuild = forceBuild }

  /**
   * Don't start the services depended on by the target services
   */
  @JvmOverloads
  fun withNoDeps(noDeps: Boolean = true) = apply { this.noDeps = noDeps }

  fun withDetached(detached: Boolean = true) = apply { this.detached = detached }

  /**
   * Take the exit code from the given service; also adds `--abort-on-container-exit`
   */
  fun withExitCodeFrom(service: String?) = apply { this.exitCodeFromService = service }

  fun withPtyOptions(ptyOptions: DockerComposeLocalPtyOptions?) = apply { this.ptyOptions = ptyOptions }

  fun withNoLogPrefix(noLogPrefix: Boolean = true) = apply { this.noLogPrefix = noLogPrefix }

  override suspend fun build(): CommandLineData {
    // Options added before `up` below apply to compose as a whole, so they must come after this
    // beginning and before the subcommand.
    val commandLineBuilder = buildCommandLineBeginning(true, ptyOptions)
    if (compatibilityMode) commandLineBuilder.addParameter("--compatibility")
    profiles?.forEach {
      commandLineBuilder.addParameter("--profile")
      commandLineBuilder.addParameter(it)
    }
    // Every parameter from here on is read as an option or argument of `up`.
    commandLineBuilder.addParameter("up")
    if (noRecreate) commandLineBuilder.addParameter("--no-recreate")
    if (alwaysRecreate) commandLineBuilder.addParameter("--always-recreate-deps")
    if (abortOnContainerExit) commandLineBuilder.addParameter("--abort-on-container-exit")
    if (noBuild) commandLineBuilder.addParameter("--no-build")
    if (noStart) commandLineBuilder.addParameter("--no-start")
    if (renewAnonVolumes) commandLineBuilder.addParameter("--renew-anon-volumes")
    if (removeOrphans) commandLineBuilder.addParameter("--remove-orphans")
    if (attachDependencies) commandLineBuilder.addParameter("--attach-dependencies")
    if (forceRecreate) commandLineBuilder.addParameter("--force-recreate")
    if (detached) commandLineBuilder.addParameter("-d")
    if (noDeps) commandLineBuilder.addParameter("--no-deps")
    if (forceBuild) commandLineBuilder.addParameter("--build")
    timeout?.let { commandLineBuilder.addParameters("--timeout", "${it}") }
    // Only a non-null result of `nullize` adds these flags. When `withAbortOnContainerExit(true)`
    // is also set, `--abort-on-container-exit` appears twice.
    exitCodeFromService?.nullize()?.let {
      commandLineBuilder.addParameters("--exit-code-from", it)
      commandLineBuilder.addParameter("--abort-on-container-exit")
    }
    perServiceScaling.forEach { (service, count) ->
      commandLineBuilder.addParameter("--scale")
      // Each entry becomes a separate pair, for example web to 3 gives `--scale web=3`.
      commandLineBuilder.addParameter("$service=$count")
    }
    if (noLogPrefix) commandLineBuilder.addParameter("--no-log-prefix")
    // Options supplied through the base class come after this builder's own flags but before the
    // service names.
    subcommandOptions?.let { commandLineBuilder.addParameters(it) }
    // Service names go last so they are read as positional arguments. A null list adds none, which
    // targets no specific services.
    services?.forEach { commandLineBuilder.addParameter(it) }
    return commandLineBuilder
  }

}
