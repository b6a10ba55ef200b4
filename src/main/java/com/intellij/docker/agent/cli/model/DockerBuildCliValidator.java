/*
 * Validates a docker build options line by supplying a NormalizedCommandLine printer as the
 * handler for each option its base declares, then passing the line to NormalizedCommandLine.parse.
 * The handlers fall into a few kinds by option type: label lists for build-arg and label, string
 * lists, one integer printer, single values, booleans and memory sizes.
 */
package com.intellij.docker.agent.cli.model;

import java.util.List;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;

/**
 * Checks a `docker build` options line and gives it back as a {@link NormalizedCommandLine}; an unknown option is a
 * {@link ParseException}, a value its option does not take an {@link IllegalOptionException}.
 */
public class DockerBuildCliValidator extends DockerBuildCliParserBase<NormalizedCommandLine>
  implements NormalizedCommandLine.CliValidator {

  /**
   * Passes this validator, as its CliValidator, together with the options line to
   * NormalizedCommandLine.parse, and returns what that call gives back.
   */
  @NotNull
  @Override
  public NormalizedCommandLine tryValidateCliOptions(final String @NotNull [] optionsLine) throws ParseException {
    return NormalizedCommandLine.parse(this, optionsLine);
  }

  /**
   * Each call builds a new list of new handlers and Option objects, so no handler or its per-call
   * target field is shared between calls. All 25 options are present because none of the factories
   * below returns null.
   */
  @Override
  public List<OptionHandler<NormalizedCommandLine>> getHandlers() {
    return createAllHandlers();
  }

  /**
   * One LabelListPrinter kind serves both build-arg and label. As a ListHandler it gets every
   * value of its option in one call, for example both values of "--build-arg A=1 --build-arg B=2".
   */
  @Override
  protected LabelListHandler<NormalizedCommandLine> buildArgs(Option option) {
    return new NormalizedCommandLine.LabelListPrinter(option);
  }

  /**
   * Secret, cache-from, output, ssh and security-opt all use StringListPrinter, which receives all
   * values of its option as one array in command-line order.
   */
  @Override
  protected ListHandler<NormalizedCommandLine> secrets(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> cacheFrom(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  /**
   * Cpu-shares, short name -c, is the only option given an IntegerValuePrinter. As a
   * SingleValueHandler it is handed each value separately.
   */
  @Override
  protected SingleValueHandler<NormalizedCommandLine> cpuShares(Option option) {
    return new NormalizedCommandLine.IntegerValuePrinter(option);
  }

  /**
   * Cpuset-cpus, network, target, platform, allow, progress, build-context and isolation share
   * SingleValuePrinter, so repeating one of them passes each value in turn, the last one last.
   */
  @Override
  protected SingleValueHandler<NormalizedCommandLine> cpusetCpus(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  /**
   * Force-rm, no-cache, pull, quiet, rm and squash use BooleanValuePrinter, so "--rm" alone counts
   * as true, "--rm=FALSE" as false, and "--rm=no" throws IllegalOptionException.
   */
  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> forceRm(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected LabelListHandler<NormalizedCommandLine> label(Option option) {
    return new NormalizedCommandLine.LabelListPrinter(option);
  }

  /**
   * Memory, memory-swap and shm-size use MemoryOptionPrinter, which the base's return type
   * requires to be a MemoryOptionHandler. Being a SingleValueHandler too, it gets each value of a
   * repeated -m separately.
   */
  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memory(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> network(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memorySwap(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> noCache(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> pull(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> quiet(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> rm(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> shmSize(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> target(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> platform(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> allow(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> output(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> progress(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> ssh(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> buildContext(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> squash(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> securityOpt(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  /**
   * Like every factory here, this returns a fresh handler built on the given Option and never
   * null, so the base's null filter removes nothing.
   */
  @Override
  protected SingleValueHandler<NormalizedCommandLine> isolation(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }
}
