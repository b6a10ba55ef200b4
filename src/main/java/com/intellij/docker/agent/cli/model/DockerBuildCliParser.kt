/*
 * Maps docker build command-line options onto a docker-java BuildImageCmd. For each option, the
 * base class asks this subclass for a handler through a factory method. Supported options get a
 * handler bound to the matching with-setter of BuildImageCmd. Options with no setter get a handler
 * whose callback throws UnsupportedOperationException. parse is the public entry point; it hands
 * the command and the raw option array to the inherited doParse.
 */
package com.intellij.docker.agent.cli.model

import com.github.dockerjava.api.command.BuildImageCmd
import com.intellij.docker.agent.ApiTaskException
import org.apache.commons.cli.Option
import org.apache.commons.cli.ParseException

class DockerBuildCliParser : DockerBuildCliParserBase<BuildImageCmd>() {
  @Throws(ApiTaskException::class)
  fun parse(cmd: BuildImageCmd?, optionsLine: Array<String>?) {
    try {
      doParse(cmd, optionsLine, false)
    }
    catch (e: ParseException) {
      throw ApiTaskException(e)
    }
    catch (e: IllegalOptionException) {
      throw ApiTaskException(e)
    }
  }

  // each parsed name/value pair is passed to the command as a build argument
  override fun buildArgs(option: Option): LabelListHandler<BuildImageCmd> = object : LabelListHandler<BuildImageCmd>(option) {
    override fun apply(cmd: BuildImageCmd, labels: Map<String, String>) {
      for ((name, value) in labels) {
        cmd.withBuildArg(name, value)
      }
    }
  }

  /**
   * The lambda ignores both the command and the value and throws whenever it is invoked. The same
   * pattern repeats for every unsupported option below.
   */
  override fun secrets(option: Option): ListHandler<BuildImageCmd> {
    // unsupported in docker-java
    return StringListHandler(option) { obj, v -> throw UnsupportedOperationException("'secret' argument does not supported in docker-java") }
  }

  /**
   * A null list stays null, and repeated entries collapse through toSet. For example, values [a,
   * b, a] become the set {a, b}.
   */
  override fun cacheFrom(option: Option): CommaSeparatedListHandler<BuildImageCmd> = CommaSeparatedListHandler(option) { obj: BuildImageCmd, v -> obj.withCacheFrom(v?.toSet()) }

  override fun cpuShares(option: Option): EachValueHandler<BuildImageCmd> = EachValueHandler(option, BuildImageCmd::withCpushares)

  /**
   * The declared return type is SingleValueHandler while an EachValueHandler is returned, so the
   * latter must be a subtype of the former.
   */
  override fun cpusetCpus(option: Option): SingleValueHandler<BuildImageCmd> = EachValueHandler(option, BuildImageCmd::withCpusetcpus)

  override fun forceRm(option: Option): BooleanOptionHandler<BuildImageCmd> = BooleanOptionHandlerImpl(option, BuildImageCmd::withForcerm)

  /**
   * This handler receives both the getter and the setter, so it can see the labels already on the
   * command when it calls withLabels.
   */
  override fun label(option: Option): LabelListHandler<BuildImageCmd> = LabelListHandlerImpl(option, BuildImageCmd::getLabels, BuildImageCmd::withLabels)

  /**
   * Memory, memory-swap and shm-size all go through MemoryOptionHandler; only the target setter
   * differs.
   */
  override fun memory(option: Option): MemoryOptionHandler<BuildImageCmd> = MemoryOptionHandler(option, BuildImageCmd::withMemory)

  override fun memorySwap(option: Option): MemoryOptionHandler<BuildImageCmd> = MemoryOptionHandler(option, BuildImageCmd::withMemswap)

  override fun network(option: Option): SingleValueHandler<BuildImageCmd> = EachValueHandler(option, BuildImageCmd::withNetworkMode)

  override fun noCache(option: Option): BooleanOptionHandler<BuildImageCmd> = BooleanOptionHandlerImpl(option, BuildImageCmd::withNoCache)

  override fun pull(option: Option): BooleanOptionHandler<BuildImageCmd> = BooleanOptionHandlerImpl(option, BuildImageCmd::withPull)

  override fun quiet(option: Option): BooleanOptionHandler<BuildImageCmd> = BooleanOptionHandlerImpl(option, BuildImageCmd::withQuiet)

  override fun rm(option: Option): BooleanOptionHandler<BuildImageCmd> = BooleanOptionHandlerImpl(option, BuildImageCmd::withRemove)

  override fun shmSize(option: Option): MemoryOptionHandler<BuildImageCmd> = MemoryOptionHandler(option, BuildImageCmd::withShmsize)

  override fun target(option: Option): SingleValueHandler<BuildImageCmd> = EachValueHandler(option, BuildImageCmd::withTarget)

  override fun platform(option: Option): SingleValueHandler<BuildImageCmd> = EachValueHandler(option, BuildImageCmd::withPlatform)

  /**
   * This is a single-value option, so it uses EachValueHandler rather than a list handler; it
   * still fails on use.
   */
  override fun allow(option: Option): SingleValueHandler<BuildImageCmd> {
    // unsupported in docker-java
    return EachValueHandler(option) { obj, v -> throw UnsupportedOperationException("'allow' argument does not supported in docker-java") }
  }

  override fun output(option: Option): ListHandler<BuildImageCmd> {
    // unsupported in docker-java
    return StringListHandler(option) { obj, v -> throw UnsupportedOperationException("'output' argument does not supported in docker-java") }
  }

  override fun progress(option: Option): SingleValueHandler<BuildImageCmd> {
    // unsupported in docker-java
    return EachValueHandler(option) { obj, v -> throw UnsupportedOperationException("'progress' argument does not supported in docker-java") }
  }

  override fun ssh(option: Option): ListHandler<BuildImageCmd> {
    // unsupported in docker-java
    return StringListHandler(option) { obj, v -> throw UnsupportedOperationException("'ssh' argument does not supported in docker-java") }
  }

  /**
   * Handles build-context the same way as allow: it is accepted as an option but throws when
   * applied.
   */
  override fun buildContext(option: Option): SingleValueHandler<BuildImageCmd> {
    // unsupported in docker-java
    return EachValueHandler(option) { obj, v -> throw UnsupportedOperationException("'build-context' argument does not supported in docker-java") }
  }

  /**
   * The boolean flag's value is never read; any application of the handler throws.
   */
  override fun squash(option: Option): BooleanOptionHandler<BuildImageCmd> {
    // unsupported in docker-java
    return BooleanOptionHandlerImpl(option) { obj, v -> throw UnsupportedOperationException("'squash' argument does not supported in docker-java") }
  }

  override fun securityOpt(option: Option): ListHandler<BuildImageCmd> {
    // unsupported in docker-java
    return StringListHandler(option) { obj, v -> throw UnsupportedOperationException("'security-opt' argument does not supported in docker-java") }
  }

  /**
   * This is the last unsupported option and follows the same throwing single-value pattern as
   * progress and allow.
   */
  override fun isolation(option: Option): SingleValueHandler<BuildImageCmd> {
    // unsupported in docker-java
    return EachValueHandler(option) { obj, v -> throw UnsupportedOperationException("'isolation' argument does not supported in docker-java") }
  }
}
