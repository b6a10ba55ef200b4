/*
 * Declares the 25 options of a docker build options line, each by long name, with one-letter short
 * names for cpu-shares, memory, quiet and output, and asks a subclass for the handler of each.
 * CliParserBase.doParse calls createAllHandlers anew on every parse, registers the options, and
 * hands each option that is present to its handler in the order built here.
 */
package com.intellij.docker.agent.cli.model;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.cli.Option;

/**
 * Base parser for docker build style command lines: it declares the supported options and leaves
 * the building of each handler to subclasses. The image tag, the Dockerfile and the context are
 * given apart from these options.
 */
public abstract class DockerBuildCliParserBase<CMD> extends CliParserBase<CMD> {
  /**
   * The list order is the order in which doParse calls the handlers, so for "--label a=1
   * --build-arg b=2" the build-arg handler still runs before the label handler.
   */
  @Override
  protected List<OptionHandler<CMD>> createAllHandlers() {
    final LinkedList<OptionHandler<CMD>> result = new LinkedList<>();
    // An option built with hasArg takes one value per occurrence, and repeats collect, so
    // "--build-arg A=1 --build-arg A=2" gives the handler both values in command-line order.
    result.add(buildArgs(builder13().longOpt("build-arg").hasArg().build()));
    result.add(secrets(builder13().longOpt("secret").hasArg().build()));
    result.add(cacheFrom(builder13().longOpt("cache-from").hasArg().build()));
    result.add(cpuShares(builder13("c").longOpt("cpu-shares").hasArg().build()));
    result.add(cpusetCpus(builder13().longOpt("cpuset-cpus").hasArg().build()));
    // With optionalArg(true) a flag can stand alone or carry "=false"; BooleanOptionHandler reads
    // a missing value as true and otherwise uses the last value given.
    result.add(forceRm(builder13().longOpt("force-rm").optionalArg(true).build()));
    result.add(label(builder13().longOpt("label").hasArg().build()));
    result.add(memory(builder13("m").longOpt("memory").hasArg().build()));
    result.add(memorySwap(builder13().longOpt("memory-swap").hasArg().build()));
    result.add(network(builder13().longOpt("network").hasArg().build()));
    result.add(noCache(builder13().longOpt("no-cache").optionalArg(true).build()));
    result.add(pull(builder13().longOpt("pull").optionalArg(true).build()));
    result.add(quiet(builder13("q").longOpt("quiet").optionalArg(true).build()));
    result.add(rm(builder13().longOpt("rm").optionalArg(true).build()));
    result.add(shmSize(builder13().longOpt("shm-size").hasArg().build()));
    result.add(target(builder13().longOpt("target").hasArg().build()));
    result.add(platform(builder13().longOpt("platform").hasArg().build()));
    result.add(allow(builder13().longOpt("allow").hasArg().build()));
    result.add(output(builder13("o").longOpt("output").hasArg().build()));
    result.add(progress(builder13().longOpt("progress").hasArg().build()));
    result.add(ssh(builder13().longOpt("ssh").hasArg().build()));
    result.add(buildContext(builder13().longOpt("build-context").hasArg().build()));
    result.add(squash(builder13().longOpt("squash").optionalArg(true).build()));
    result.add(securityOpt(builder13().longOpt("security-opt").hasArg().build()));
    result.add(isolation(builder13().longOpt("isolation").hasArg().build()));
    // A subclass may return null to leave an option unsupported.
    return result.stream().filter(Objects::nonNull).collect(Collectors.toList());
  }

  /**
   * The return type makes build-arg a LabelListHandler, which gets all its values in one call;
   * label uses the same type.
   */
  protected abstract LabelListHandler<CMD> buildArgs(Option option);

  /**
   * Secret, cache-from, output, ssh and security-opt get ListHandlers, which receive all values at
   * once. The SingleValueHandler options get each value separately, and the last one is applied
   * last.
   */
  protected abstract ListHandler<CMD> secrets(Option option);

  protected abstract ListHandler<CMD> cacheFrom(Option option);

  protected abstract SingleValueHandler<CMD> cpuShares(Option option);

  protected abstract SingleValueHandler<CMD> cpusetCpus(Option option);

  /**
   * Every boolean handler receives its values through the final BooleanOptionHandler.handleValues,
   * so "--force-rm=yes" is an IllegalOptionException whatever handler the subclass returns.
   */
  protected abstract BooleanOptionHandler<CMD> forceRm(Option option);

  protected abstract LabelListHandler<CMD> label(Option option);

  /**
   * Memory, memory-swap and shm-size must be MemoryOptionHandlers, whose parse turns "1.5g" into
   * 1.5 × 1024³ = 1610612736 bytes and "-1" into -1.
   */
  protected abstract MemoryOptionHandler<CMD> memory(Option option);

  protected abstract MemoryOptionHandler<CMD> memorySwap(Option option);

  protected abstract SingleValueHandler<CMD> network(Option option);

  protected abstract BooleanOptionHandler<CMD> noCache(Option option);

  protected abstract BooleanOptionHandler<CMD> pull(Option option);

  protected abstract BooleanOptionHandler<CMD> quiet(Option option);

  protected abstract BooleanOptionHandler<CMD> rm(Option option);

  protected abstract MemoryOptionHandler<CMD> shmSize(Option option);

  protected abstract SingleValueHandler<CMD> target(Option option);

  protected abstract SingleValueHandler<CMD> platform(Option option);

  protected abstract SingleValueHandler<CMD> allow(Option option);

  protected abstract ListHandler<CMD> output(Option option);

  protected abstract SingleValueHandler<CMD> progress(Option option);

  protected abstract ListHandler<CMD> ssh(Option option);

  protected abstract SingleValueHandler<CMD> buildContext(Option option);

  protected abstract BooleanOptionHandler<CMD> squash(Option option);

  protected abstract ListHandler<CMD> securityOpt(Option option);

  protected abstract SingleValueHandler<CMD> isolation(Option option);
}
