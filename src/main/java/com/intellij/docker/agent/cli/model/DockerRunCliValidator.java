/*
 * Turns an array of container-run options into a NormalizedCommandLine by supplying the inherited
 * parser with one handler per option, each of which writes what it parsed onto the command line
 * object it reaches through getCmd(). tryValidateCliOptions creates an empty
 * NormalizedCommandLine, hands it and the raw options to doParse, and returns it once parsing
 * ends; a ParseException raised while parsing goes straight to the caller. Most factory methods
 * return a NormalizedCommandLine printer picked by the kind of value: single string, string list,
 * mapped list, label list, memory size, integer, long, double, boolean or duration. The remaining
 * ones wrap base-class handlers whose callbacks register either the option text as given or a
 * string rebuilt from the parsed value.
 */
package com.intellij.docker.agent.cli.model;

import com.intellij.docker.agent.settings.DockerDeviceRequest;
import com.intellij.docker.agent.settings.DockerPortSpec;

import java.io.File;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;

/**
 * Converts a CLI for running a container into a regular {@link NormalizedCommandLine}.
 * <p>
 * If the parser fails to parse the text, it throws a {@link ParseException}.
 */
public class DockerRunCliValidator extends DockerRunCliParserBase<NormalizedCommandLine>
  implements NormalizedCommandLine.CliValidator {

  /**
   * Attempts to create the normalized command line and returns the containing object.
   * If anything fails along the way, throws an exception.
   *
   * @param optionsLine Raw options line.
   * @return A normalized CLI. Never NULL.
   * @throws ParseException If parsing fails.
   */
  @NotNull
  @Override
  public NormalizedCommandLine tryValidateCliOptions(final String @NotNull [] optionsLine)
    throws ParseException {
    // A new object for each call, filled in place by the handlers while doParse runs, so the
    // returned value holds only the options from this optionsLine.
    final NormalizedCommandLine cmd = new NormalizedCommandLine();
    // If doParse throws, cmd is dropped and the ParseException leaves this method, so callers
    // never receive a partly filled command line.
    doParse(cmd, optionsLine, true);
    return cmd;
  }

  @Override
  public List<OptionHandler<NormalizedCommandLine>> getHandlers() {
    // The handler list is returned exactly as the inherited createAllHandlers builds it; this
    // class adds nothing to it and removes nothing from it.
    return createAllHandlers();
  }

  @Override
  protected ListHandler<NormalizedCommandLine> mount(Option option) {
    // Mount, like volume below, passes true as the second StringListPrinter argument, while the
    // other string-list options such as env and dns use the one-argument constructor.
    return new NormalizedCommandLine.StringListPrinter(option, true);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> tmpfs(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> name(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> hostname(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> user(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memory(Option option) {
    // All six memory-related options share MemoryOptionPrinter, including swappiness, so they go
    // through the same memory-option handling whatever the value looks like.
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memorySwap(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memorySwappiness(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> kernelMemory(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> shmSize(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected MemoryOptionHandler<NormalizedCommandLine> memoryReservation(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> cpusetCpus(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected IntegerOptionHandler<NormalizedCommandLine> cpuShares(Option option) {
    // Integer-valued options (cpu shares, blkio weight, health retries) use IntegerValuePrinter;
    // the long and double kinds below follow the same pattern with their own printers.
    return new NormalizedCommandLine.IntegerValuePrinter(option);
  }

  @Override
  protected LongOptionHandler<NormalizedCommandLine> cpuPeriod(Option option) {
    return new NormalizedCommandLine.LongValuePrinter(option);
  }

  @Override
  protected LongOptionHandler<NormalizedCommandLine> cpuQuota(Option option) {
    return new NormalizedCommandLine.LongValuePrinter(option);
  }

  @Override
  protected DoubleOptionHandler<NormalizedCommandLine> cpus(Option option) {
    return new NormalizedCommandLine.DoubleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> cpusetMems(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected IntegerOptionHandler<NormalizedCommandLine> blkioWeight(Option option) {
    return new NormalizedCommandLine.IntegerValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> oomKillDisable(Option option) {
    // Flag options use BooleanValuePrinter, the same printer the tty, interactive, detach, rm and
    // init factories below return.
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> tty(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> interactive(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected StringListHandler<NormalizedCommandLine> env(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected EnvFileListHandler envFile(Option option) {
    // Only the option text is registered for an env file; the File the base handler resolved is
    // passed in but not read here, so the normalized line keeps the file reference rather than its
    // variables.
    return new EnvFileListHandler(option) {
      @Override
      protected void handleEnvFile(String optionValue, File file) {
        getCmd().registerOneValue(getOption(), optionValue);
      }
    };
  }

  @Override
  protected LabelFileListHandler labelFile(Option option) {
    return new LabelFileListHandler(option) {
      @Override
      protected void handleLabelsFile(String optionValue, File file) {
        // As with env files, the label file's own text is kept and the File argument is unused.
        getCmd().registerOneValue(getOption(), optionValue);
      }
    };
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> entrypoint(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option) {
      @Override
      protected void handleEachValue(String value) {
        // The value is registered by the parent printer first, and only then is the name=value
        // form forced on this option, so the format change applies to an option that already holds
        // the value.
        super.handleEachValue(value);
        getCmd().forceNameEqualsValueFormat(getOption());
      }
    };
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> workingDir(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> expose(Option option) {
    // Exposed ports are kept as a mapped list rather than a plain string list, as are lxc-conf,
    // volumes-from and device below.
    return new NormalizedCommandLine.MappedListPrinter(option);
  }

  @Override
  protected StringListHandler<NormalizedCommandLine> addHost(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> volume(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option, true);
  }

  @Override
  protected LinkOptionHandler<NormalizedCommandLine, ?> link(Option option) {
    // The link handler collects the links built by createLink and then passes the whole list to
    // registerMany in one call.
    return new LinkOptionHandler<NormalizedCommandLine, String>(option, (cmd, list) -> {
      cmd.registerMany(option, list.toArray(String[]::new));
    }) {
      @Override
      protected String createLink(String name, String alias) {
        // A link whose alias differs from its name keeps both parts, while a matching alias
        // collapses to the bare name; for example name "db" with alias "database" gives
        // "db:database", and name "db" with alias "db" gives "db".
        if (name == null || !name.equals(alias)) {
          return name + ":" + alias;
        }
        else {
          return name;
        }
      }
    };
  }

  @Override
  protected ListHandler<NormalizedCommandLine> lxcConf(Option option) {
    return new NormalizedCommandLine.MappedListPrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> logDriver(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> logOpt(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> macAddress(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected PortBindingOptionHandler<NormalizedCommandLine> publish(Option option) {
    // Each parsed DockerPortSpec is reduced to its getRawText string, and all of them are
    // registered together under the publish option in the order the specs arrive.
    return new PortBindingOptionHandler<>(option, (cmd, specs) -> {
      cmd.registerMany(option, Stream.of(specs)
        .map(DockerPortSpec::getRawText)
        .toArray(String[]::new));
    });
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> publishAll(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> privileged(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> readOnlyRootfs(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> healthCmd(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> noHealthcheck(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected DurationHandler<NormalizedCommandLine> healthInterval(Option option) {
    // The health interval, start period and timeout all use DurationPrinter, so the three time
    // values go through one printer type.
    return new NormalizedCommandLine.DurationPrinter(option);
  }

  @Override
  protected IntegerOptionHandler<NormalizedCommandLine> healthRetries(Option option) {
    return new NormalizedCommandLine.IntegerValuePrinter(option);
  }

  @Override
  protected DurationHandler<NormalizedCommandLine> healthStartPeriod(Option option) {
    return new NormalizedCommandLine.DurationPrinter(option);
  }

  @Override
  protected DurationHandler<NormalizedCommandLine> healthTimeout(Option option) {
    return new NormalizedCommandLine.DurationPrinter(option);
  }

  @Override
  protected StringListHandler<NormalizedCommandLine> dns(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected StringListHandler<NormalizedCommandLine> dnsSearch(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected MappedListHandler<NormalizedCommandLine, ?> volumesFrom(Option option) {
    return new NormalizedCommandLine.MappedListPrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> cidfile(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> platform(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> capAdd(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> capDrop(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected LongOptionHandler<NormalizedCommandLine> cpuRealtimeRuntime(Option option) {
    return new NormalizedCommandLine.LongValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> restart(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> network(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> networkAlias(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected MappedListHandler<NormalizedCommandLine, ?> device(Option option) {
    return new NormalizedCommandLine.MappedListPrinter(option);
  }

  @Override
  protected ListHandler<NormalizedCommandLine> securityOpt(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected AttachOptionHandler<NormalizedCommandLine> attach(Option option) {
    // Each callback registers a fixed stream name for the stream it stands for; the parsed
    // argument values (in, out, err) are ignored, so one attach value yields at most the three
    // names stdin, stdout and stderr.
    return new AttachOptionHandler<>(option,
                                     (cmd, in) -> cmd.registerOneValue(option, "stdin"),
                                     (cmd, out) -> cmd.registerOneValue(option, "stdout"),
                                     (cmd, err) -> cmd.registerOneValue(option, "stderr"));
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> ip(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> ip6(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> detach(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected LabelListHandler<NormalizedCommandLine> label(Option option) {
    // Labels have their own LabelListPrinter instead of the generic StringListPrinter used by the
    // other list options.
    return new NormalizedCommandLine.LabelListPrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> runtime(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option) {
      @Override
      protected void handleEachValue(String value) {
        super.handleEachValue(value);
        // Same ordering as entrypoint: register the value through the parent printer, then force
        // the name=value form for this option.
        getCmd().forceNameEqualsValueFormat(getOption());
      }
    };
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> rm(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected IPCOptionHandler<NormalizedCommandLine> ipc(Option option) {
    // Whatever IPC value the base handler passes to the callback is registered as a single value
    // unchanged.
    return new IPCOptionHandler<>(option, (cmd, ipc) -> cmd.registerOneValue(option, ipc));
  }

  @Override
  protected UlimitOptionHandler<NormalizedCommandLine> ulimit(Option option) {
    return new UlimitOptionHandler<>(option) {
      @Override
      protected void handleUlimits(@NotNull List<CliUlimit> ulimits) {
        // Every parsed ulimit is registered as its own value using its toString form, in list
        // order; an empty list registers nothing for this option.
        ulimits.forEach(next -> getCmd().registerOneValue(option, next.toString()));
      }
    };
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> deviceCgroupRuleHandler(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected StringListHandler<NormalizedCommandLine> groupAdd(Option option) {
    return new NormalizedCommandLine.StringListPrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> cgroupParent(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> sysctl(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected GpuDeviceRequestHandler<NormalizedCommandLine> gpus(Option option) {
    return new GpuDeviceRequestHandler<>(option) {
      @Override
      protected void handleDeviceRequest(String optionValue, DockerDeviceRequest deviceRequest) {
        // Only the GPU option text as given is registered; the DockerDeviceRequest the base
        // handler parsed from it is not used here.
        getCmd().registerOneValue(option, optionValue);
      }
    };
  }

  @Override
  protected BooleanOptionHandler<NormalizedCommandLine> init(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected SingleValueHandler<NormalizedCommandLine> userns(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }
}
