/*
 * Turns `docker run` option words into settings on a docker-java CreateContainerCmd. The base
 * class's doParse walks the words and hands each option's values to the handler built by the
 * matching factory method below. Each handler writes onto the command itself, onto its HostConfig,
 * or onto its HealthCheck; host and health provide the latter two. List-valued settings are merged
 * through concat, which copies what the command already holds and appends the new items, while
 * single-valued settings are replaced by the last value given. Value parse failures from
 * docker-java are rethrown as IllegalOptionException carrying the option and the offending text.
 */
package com.intellij.docker.agent.cli.model;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.Capability;
import com.github.dockerjava.api.model.Device;
import com.github.dockerjava.api.model.DeviceRequest;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.HealthCheck;
import com.github.dockerjava.api.model.HostConfig;
import com.github.dockerjava.api.model.InternetProtocol;
import com.github.dockerjava.api.model.Link;
import com.github.dockerjava.api.model.LogConfig;
import com.github.dockerjava.api.model.LxcConf;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.RestartPolicy;
import com.github.dockerjava.api.model.Ulimit;
import com.github.dockerjava.api.model.Volume;
import com.github.dockerjava.api.model.VolumesFrom;
import com.intellij.docker.agent.settings.DockerDeviceRequest;
import com.intellij.docker.agent.settings.DockerPortSpec;
import com.intellij.docker.agent.util.DockerJavaUtilsKt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;

/**
 * Applies `docker run` options onto a container's create command, the way the docker CLI turns them
 * into the engine's container and host configuration. Repeated list options add to what the command
 * already holds.
 */
public class DockerRunCliParser extends DockerRunCliParserBase<CreateContainerCmd> {

  /**
   * Words that belong to no option are skipped; an unknown option is a {@link ParseException}, a
   * value that its option does not accept an {@link IllegalOptionException}.
   */
  public void parse(CreateContainerCmd cmd, String[] options) throws ParseException {
    // Passing false lets stray words through; NormalizedCommandLine.parse passes true for the same
    // walk so that such words are refused there.
    doParse(cmd, options, false);
  }

  /**
   * Every host setting goes through this helper on each use instead of keeping a HostConfig in a
   * field, so the reads and writes inside one handler lambda both address the command being
   * parsed.
   */
  private static HostConfig host(CreateContainerCmd cmd) {
    return DockerJavaUtilsKt.notNullizeHostConfig(cmd);
  }

  /**
   * Created on first use, so health options given in any order, e.g. --health-cmd and then
   * --health-retries 3, all land in one HealthCheck instead of each replacing the other.
   */
  private static HealthCheck health(CreateContainerCmd cmd) {
    if (cmd.getHealthcheck() == null) cmd.withHealthcheck(new HealthCheck());
    return cmd.getHealthcheck();
  }

  /**
   * A null array means nothing is set yet. The result is always a fresh mutable list, so the
   * command's own array is left untouched; setters that take arrays convert back with toArray.
   */
  private static <T> List<T> concat(T[] existing, List<T> added) {
    final List<T> result = existing == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(existing));
    result.addAll(added);
    return result;
  }

  private static <T> List<T> concat(List<T> existing, List<T> added) {
    final List<T> result = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
    result.addAll(added);
    return result;
  }

  /**
   * Each value is passed to the setter in turn, so for a setter that replaces, repeating the
   * option leaves the last value in effect.
   */
  private static EachValueHandler<CreateContainerCmd> each(Option option, BiConsumer<CreateContainerCmd, String> setter) {
    return new EachValueHandler<>(option, setter);
  }

  private static BooleanOptionHandler<CreateContainerCmd> bool(Option option, BiConsumer<CreateContainerCmd, Boolean> setter) {
    return new BooleanOptionHandlerImpl<>(option, setter);
  }

  private static StringListHandler<CreateContainerCmd> list(Option option, BiConsumer<CreateContainerCmd, List<String>> setter) {
    return new StringListHandler<>(option, setter);
  }

  /** A value list whose items are parsed by a docker-java parser, its failures reported as illegal values. */
  private static <T> MappedListHandler<CreateContainerCmd, T> mapped(Option option, Class<T> aClass, Function<String, T> parser,
                                                                    BiConsumer<CreateContainerCmd, List<T>> setter) {
    // Only IllegalArgumentException is translated; any other exception from the parser passes
    // through unchanged. The setter adapter wraps the handler's value array as a list for concat.
    return new MappedListHandler<>(option, aClass, text -> {
      try {
        return parser.apply(text);
      }
      catch (IllegalArgumentException e) {
        throw new IllegalOptionException(option, text, e);
      }
    }, (cmd, values) -> setter.accept(cmd, Arrays.asList(values)));
  }

  /** "name=value" lines; empty lines and lines starting with "#" are skipped. */
  private static List<String> readNameValueLines(File file) {
    // Lines are stripped before filtering, so an indented "  # note" still counts as a comment and
    // a line of spaces is dropped. Lines are not split here; each caller decides what to do with
    // "=".
    try {
      return Files.readAllLines(file.toPath()).stream()
        .map(String::strip)
        .filter(line -> !line.isEmpty() && !line.startsWith("#"))
        .toList();
    }
    catch (IOException e) {
      // A missing or unreadable file fails the whole option rather than being skipped, and the
      // message names the file and the I/O error.
      throw new IllegalOptionException("Couldn't read file '" + file + "': " + e.getMessage());
    }
  }

  @Override
  protected ListHandler<CreateContainerCmd> mount(Option option) {
    return new MountOptionHandler<>(option, (cmd, mounts) -> host(cmd).withMounts(concat(host(cmd).getMounts(), mounts)));
  }

  /** "path[:options]". */
  @Override
  protected SingleValueHandler<CreateContainerCmd> tmpfs(Option option) {
    return each(option, (cmd, value) -> {
      // The map is copied before the put so the HostConfig's existing map is never changed in
      // place. Worked example: "/run:rw,size=64m" stores "/run" → "rw,size=64m", while "/tmp" with
      // no colon stores "/tmp" → "". Repeating a path overwrites its options but keeps the
      // original insertion position.
      final Map<String, String> tmpFs = host(cmd).getTmpFs() == null ? new LinkedHashMap<>() : new LinkedHashMap<>(host(cmd).getTmpFs());
      final int colon = value.indexOf(':');
      tmpFs.put(colon < 0 ? value : value.substring(0, colon), colon < 0 ? "" : value.substring(colon + 1));
      host(cmd).withTmpFs(tmpFs);
    });
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> name(Option option) {
    // A repeated --name leaves the last one.
    return each(option, CreateContainerCmd::withName);
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> hostname(Option option) {
    return each(option, CreateContainerCmd::withHostName);
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> user(Option option) {
    return each(option, CreateContainerCmd::withUser);
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> memory(Option option) {
    // All six memory options share MemoryOptionHandler and differ only in which HostConfig setter
    // receives the value.
    return new MemoryOptionHandler<>(option, (cmd, value) -> host(cmd).withMemory(value));
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> memorySwap(Option option) {
    return new MemoryOptionHandler<>(option, (cmd, value) -> host(cmd).withMemorySwap(value));
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> memorySwappiness(Option option) {
    return new MemoryOptionHandler<>(option, (cmd, value) -> host(cmd).withMemorySwappiness(value));
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> memoryReservation(Option option) {
    return new MemoryOptionHandler<>(option, (cmd, value) -> host(cmd).withMemoryReservation(value));
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> kernelMemory(Option option) {
    return new MemoryOptionHandler<>(option, (cmd, value) -> host(cmd).withKernelMemory(value));
  }

  @Override
  protected MemoryOptionHandler<CreateContainerCmd> shmSize(Option option) {
    return new MemoryOptionHandler<>(option, (cmd, value) -> host(cmd).withShmSize(value));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> cpusetCpus(Option option) {
    return each(option, (cmd, value) -> host(cmd).withCpusetCpus(value));
  }

  @Override
  protected IntegerOptionHandler<CreateContainerCmd> cpuShares(Option option) {
    return new IntegerOptionHandler<>(option, (cmd, value) -> host(cmd).withCpuShares(value));
  }

  @Override
  protected LongOptionHandler<CreateContainerCmd> cpuPeriod(Option option) {
    return new LongOptionHandler<>(option, (cmd, value) -> host(cmd).withCpuPeriod(value));
  }

  @Override
  protected LongOptionHandler<CreateContainerCmd> cpuQuota(Option option) {
    return new LongOptionHandler<>(option, (cmd, value) -> host(cmd).withCpuQuota(value));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> cpusetMems(Option option) {
    return each(option, (cmd, value) -> host(cmd).withCpusetMems(value));
  }

  /** A number of CPUs such as "1.5", given to the engine in billionths. */
  @Override
  protected DoubleOptionHandler<CreateContainerCmd> cpus(Option option) {
    // Worked example: "1.5" gives 1_500_000_000. Math.round takes the nearest whole number, so a
    // product that lands a hair below it in floating point is not cut down by one, as a cast would
    // do.
    return new DoubleOptionHandler<>(option, (cmd, value) -> host(cmd).withNanoCPUs(Math.round(value * 1e9)));
  }

  @Override
  protected IntegerOptionHandler<CreateContainerCmd> blkioWeight(Option option) {
    return new IntegerOptionHandler<>(option, (cmd, value) -> host(cmd).withBlkioWeight(value));
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> oomKillDisable(Option option) {
    return bool(option, (cmd, value) -> host(cmd).withOomKillDisable(value));
  }

  @Override
  protected AttachOptionHandler<CreateContainerCmd> attach(Option option) {
    // The three setters are handed to the handler, which decides from the option's values which
    // streams to attach.
    return new AttachOptionHandler<>(option, CreateContainerCmd::withAttachStdin, CreateContainerCmd::withAttachStdout,
                                     CreateContainerCmd::withAttachStderr);
  }

  /** Detaching is how the client runs the container; the container's configuration has no part of it. */
  @Override
  protected BooleanOptionHandler<CreateContainerCmd> detach(Option option) {
    return bool(option, (cmd, value) -> { });
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> tty(Option option) {
    return bool(option, CreateContainerCmd::withTty);
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> interactive(Option option) {
    return bool(option, CreateContainerCmd::withStdinOpen);
  }

  @Override
  protected ListHandler<CreateContainerCmd> env(Option option) {
    // Entries are appended as given, so the same variable name given twice appears twice in the
    // list.
    return list(option, (cmd, values) -> cmd.withEnv(concat(cmd.getEnv(), values)));
  }

  /** A line with a name only takes the variable's value from this process's environment, if it has one. */
  @Override
  protected EnvFileListHandler envFile(Option option) {
    // getCmd() is the command being parsed, which the base handler supplies while the option is
    // handled.
    return new EnvFileListHandler(option) {
      @Override
      protected void handleEnvFile(String path, File file) {
        final List<String> envs = new ArrayList<>();
        for (String line : readNameValueLines(file)) {
          // A line with "=" is kept whole, so "A=" sets an empty value. A bare name whose variable
          // is unset in this process is dropped rather than sent empty.
          if (line.contains("=")) envs.add(line);
          else if (System.getenv(line) != null) envs.add(line + "=" + System.getenv(line));
        }
        // Variables from the file are appended after those already on the command, including any
        // from --env given earlier.
        getCmd().withEnv(concat(getCmd().getEnv(), envs));
      }
    };
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> entrypoint(Option option) {
    // The String overload is the varargs one, so the whole value becomes a single entrypoint
    // element; for example, "sh -c x" is not split into words.
    return each(option, (cmd, value) -> cmd.withEntrypoint(value));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> workingDir(Option option) {
    return each(option, CreateContainerCmd::withWorkingDir);
  }

  @Override
  protected ListHandler<CreateContainerCmd> expose(Option option) {
    // Each item is parsed by ExposedPort.parse, e.g. "8080/tcp"; an item it rejects fails the
    // option and names that item.
    return mapped(option, ExposedPort.class, ExposedPort::parse,
                  (cmd, ports) -> cmd.withExposedPorts(concat(cmd.getExposedPorts(), ports)));
  }

  @Override
  protected ListHandler<CreateContainerCmd> addHost(Option option) {
    // Extra hosts are held as an array, hence the round trip through a list.
    return list(option, (cmd, values) -> host(cmd).withExtraHosts(concat(host(cmd).getExtraHosts(), values).toArray(String[]::new)));
  }

  /** "host-path-or-volume:container-path[:mode]" binds; a container path alone is an anonymous volume. */
  @Override
  protected ListHandler<CreateContainerCmd> volume(Option option) {
    // A value containing ":" is a bind, e.g. "/host:/data:ro"; "/data" alone becomes an anonymous
    // volume.
    return list(option, (cmd, values) -> {
      final List<Bind> binds = new ArrayList<>();
      final List<Volume> volumes = new ArrayList<>();
      for (String value : values) {
        try {
          if (value.contains(":")) binds.add(Bind.parse(value));
          else volumes.add(new Volume(value));
        }
        catch (IllegalArgumentException e) {
          // The loop finishes before anything is written, so a bad item leaves both binds and
          // volumes unchanged for the whole list.
          throw new IllegalOptionException(option, value, e);
        }
      }
      host(cmd).withBinds(concat(host(cmd).getBinds(), binds));
      cmd.withVolumes(concat(cmd.getVolumes(), volumes));
    });
  }

  @Override
  protected LinkOptionHandler<CreateContainerCmd, ?> link(Option option) {
    // createLink supplies the docker-java Link type to the generic handler; links are appended to
    // those already on the host config.
    return new LinkOptionHandler<CreateContainerCmd, Link>(option, (cmd, links) -> host(cmd).withLinks(concat(host(cmd).getLinks(), links))) {
      @Override
      protected Link createLink(String source, String target) {
        return new Link(source, target);
      }
    };
  }

  @Override
  protected ListHandler<CreateContainerCmd> lxcConf(Option option) {
    return new LabelListHandler<>(option) {
      @Override
      protected void apply(CreateContainerCmd cmd, Map<String, String> values) {
        // Each name/value pair becomes one LxcConf, appended to the existing array.
        final List<LxcConf> added = values.entrySet().stream().map(e -> new LxcConf(e.getKey(), e.getValue())).toList();
        host(cmd).withLxcConf(concat(host(cmd).getLxcConf(), added).toArray(LxcConf[]::new));
      }
    };
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> logDriver(Option option) {
    return each(option, (cmd, value) -> {
      // The current log options are carried over, so --log-opt given before --log-driver is not
      // lost when the driver is set.
      final LogConfig current = host(cmd).getLogConfig();
      host(cmd).withLogConfig(new LogConfig(LogConfig.LoggingType.fromValue(value), current == null ? null : current.getConfig()));
    });
  }

  @Override
  protected ListHandler<CreateContainerCmd> logOpt(Option option) {
    return new LabelListHandler<>(option) {
      @Override
      protected void apply(CreateContainerCmd cmd, Map<String, String> values) {
        final LogConfig current = host(cmd).getLogConfig();
        // Existing options are copied first and then the new ones are added, so a later key
        // replaces an earlier one. The driver type is kept as it was, or null if no driver has
        // been set yet.
        final Map<String, String> config = new LinkedHashMap<>();
        if (current != null && current.getConfig() != null) config.putAll(current.getConfig());
        config.putAll(values);
        host(cmd).withLogConfig(new LogConfig(current == null ? null : current.getType(), config));
      }
    };
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> macAddress(Option option) {
    // A repeated --mac-address leaves the last one.
    return each(option, CreateContainerCmd::withMacAddress);
  }

  /**
   * Every container port of a spec is exposed and bound: to the host port at the same place of an
   * equal host range, to any port of a host range given for one container port, or to a port that
   * the engine picks when the spec names no host port.
   */
  @Override
  protected PortBindingOptionHandler<CreateContainerCmd> publish(Option option) {
    return new PortBindingOptionHandler<>(option, (cmd, specs) -> {
      // The existing Ports object is reused when present, so earlier --publish bindings remain and
      // this option's bindings are added to it.
      final Ports ports = host(cmd).getPortBindings() == null ? new Ports() : host(cmd).getPortBindings();
      final List<ExposedPort> exposed = new ArrayList<>();
      for (DockerPortSpec spec : specs) {
        // The index restarts at zero for each spec and counts container ports, pairing the n-th
        // container port with the n-th host port.
        int index = 0;
        for (int port : spec.getContainerPorts()) {
          final ExposedPort exposedPort = new ExposedPort(port, InternetProtocol.parse(spec.getProtocol()));
          final String hostPort;
          // With no host port, the binding's host port is null, meaning the engine picks one.
          if (spec.getHostPorts() == null) hostPort = null;
          else if (spec.getContainerPorts().getFirst() == spec.getContainerPorts().getLast()) {
            // A single container port takes the host range whole. Worked example: "8000-8010:80"
            // binds 80 → "8000-8010", and "8000:80" binds 80 → "8000".
            hostPort = spec.getHostPorts().getFirst() == spec.getHostPorts().getLast()
                       ? String.valueOf(spec.getHostPorts().getFirst())
                       : spec.getHostPorts().getFirst() + "-" + spec.getHostPorts().getLast();
          }
          else hostPort = String.valueOf(spec.getHostPorts().getFirst() + index);
          ports.bind(exposedPort, new Ports.Binding(spec.getHostIp(), hostPort));
          exposed.add(exposedPort);
          index++;
        }
      }
      // Written back because ports may be a new object created above.
      host(cmd).withPortBindings(ports);
      // Published ports are also added to the exposed ports, after any that are already there.
      cmd.withExposedPorts(concat(cmd.getExposedPorts(), exposed));
    });
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> publishAll(Option option) {
    return bool(option, (cmd, value) -> host(cmd).withPublishAllPorts(value));
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> privileged(Option option) {
    return bool(option, (cmd, value) -> host(cmd).withPrivileged(value));
  }

  @Override
  protected StringListHandler<CreateContainerCmd> dns(Option option) {
    // DNS servers and DNS search domains are appended to the existing lists, in the order given.
    return list(option, (cmd, values) -> host(cmd).withDns(concat(host(cmd).getDns(), values)));
  }

  @Override
  protected StringListHandler<CreateContainerCmd> dnsSearch(Option option) {
    return list(option, (cmd, values) -> host(cmd).withDnsSearch(concat(host(cmd).getDnsSearch(), values)));
  }

  @Override
  protected MappedListHandler<CreateContainerCmd, ?> volumesFrom(Option option) {
    // Items go through VolumesFrom.parse, so a malformed one fails the option and names the item.
    return mapped(option, VolumesFrom.class, VolumesFrom::parse,
                  (cmd, values) -> host(cmd).withVolumesFrom(concat(host(cmd).getVolumesFrom(), values)));
  }

  /** The container id file is written by the client; the container's configuration has no part of it. */
  @Override
  protected SingleValueHandler<CreateContainerCmd> cidfile(Option option) {
    return each(option, (cmd, value) -> { });
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> platform(Option option) {
    return each(option, CreateContainerCmd::withPlatform);
  }

  /** Capability names with or without the "CAP_" prefix, case ignored, or "ALL". */
  private static Capability capability(String name) {
    // Upper-casing with Locale.ROOT keeps the result independent of the default locale. Worked
    // example: "cap_net_admin" → "CAP_NET_ADMIN" → "NET_ADMIN". An unknown name makes valueOf
    // throw IllegalArgumentException, which mapped reports as an illegal value.
    final String upper = name.toUpperCase(java.util.Locale.ROOT);
    return Capability.valueOf(upper.startsWith("CAP_") ? upper.substring("CAP_".length()) : upper);
  }

  @Override
  protected ListHandler<CreateContainerCmd> capAdd(Option option) {
    // Added and dropped capabilities are arrays on HostConfig, so each list is appended and
    // converted back.
    return mapped(option, Capability.class, DockerRunCliParser::capability,
                  (cmd, values) -> host(cmd).withCapAdd(concat(host(cmd).getCapAdd(), values).toArray(Capability[]::new)));
  }

  @Override
  protected ListHandler<CreateContainerCmd> capDrop(Option option) {
    return mapped(option, Capability.class, DockerRunCliParser::capability,
                  (cmd, values) -> host(cmd).withCapDrop(concat(host(cmd).getCapDrop(), values).toArray(Capability[]::new)));
  }

  @Override
  protected LongOptionHandler<CreateContainerCmd> cpuRealtimeRuntime(Option option) {
    return new LongOptionHandler<>(option, (cmd, value) -> host(cmd).withCpuRealtimeRuntime(value));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> restart(Option option) {
    return each(option, (cmd, value) -> {
      try {
        // The whole text goes to RestartPolicy.parse, e.g. "on-failure:3". A repeated option
        // replaces the earlier policy.
        host(cmd).withRestartPolicy(RestartPolicy.parse(value));
      }
      catch (IllegalArgumentException e) {
        throw new IllegalOptionException(option, value, e);
      }
    });
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> network(Option option) {
    // A repeated --network leaves the last network mode, while aliases below accumulate.
    return each(option, (cmd, value) -> host(cmd).withNetworkMode(value));
  }

  @Override
  protected ListHandler<CreateContainerCmd> networkAlias(Option option) {
    return list(option, (cmd, values) -> cmd.withAliases(concat(cmd.getAliases(), values)));
  }

  @Override
  protected ListHandler<CreateContainerCmd> device(Option option) {
    // Each item goes through Device.parse and is appended to the devices already set.
    return mapped(option, Device.class, Device::parse,
                  (cmd, values) -> host(cmd).withDevices(concat(host(cmd).getDevices(), values)));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> ip(Option option) {
    // The IPv4 and IPv6 options each set one field, and the last value wins.
    return each(option, CreateContainerCmd::withIpv4Address);
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> ip6(Option option) {
    return each(option, CreateContainerCmd::withIpv6Address);
  }

  @Override
  protected LabelListHandler<CreateContainerCmd> label(Option option) {
    // The handler is given both the getter and the setter so that it can merge the new labels with
    // the existing ones.
    return new LabelListHandlerImpl<>(option, CreateContainerCmd::getLabels, CreateContainerCmd::withLabels);
  }

  @Override
  protected LabelFileListHandler labelFile(Option option) {
    return new LabelFileListHandler(option) {
      @Override
      protected void handleLabelsFile(String path, File file) {
        // Labels from the file are merged into a copy of the current labels, so a later line or
        // file overrides an earlier key.
        final Map<String, String> labels = getCmd().getLabels() == null ? new LinkedHashMap<>() : new LinkedHashMap<>(getCmd().getLabels());
        for (String line : readNameValueLines(file)) {
          // The split is at the first "=", so "a=b=c" gives "a" → "b=c", and a bare name gets an
          // empty value.
          labels.put(line.contains("=") ? line.substring(0, line.indexOf('=')) : line,
                     line.contains("=") ? line.substring(line.indexOf('=') + 1) : "");
        }
        getCmd().withLabels(labels);
      }
    };
  }

  @Override
  protected ListHandler<CreateContainerCmd> securityOpt(Option option) {
    // Security options are appended to those already set.
    return list(option, (cmd, values) -> host(cmd).withSecurityOpts(concat(host(cmd).getSecurityOpts(), values)));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> runtime(Option option) {
    return each(option, (cmd, value) -> host(cmd).withRuntime(value));
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> rm(Option option) {
    return bool(option, (cmd, value) -> host(cmd).withAutoRemove(value));
  }

  @Override
  protected IPCOptionHandler<CreateContainerCmd> ipc(Option option) {
    return new IPCOptionHandler<>(option, (cmd, value) -> host(cmd).withIpcMode(value));
  }

  @Override
  protected UlimitOptionHandler<CreateContainerCmd> ulimit(Option option) {
    return new UlimitOptionHandler<>(option) {
      @Override
      protected void handleUlimits(@NotNull List<CliUlimit> limits) {
        // The soft and hard limits are widened to long for docker-java's Ulimit and appended to
        // any existing limits.
        final List<Ulimit> added = limits.stream().map(l -> new Ulimit(l.getName(), (long)l.getSoft(), (long)l.getHard())).toList();
        host(getCmd()).withUlimits(concat(host(getCmd()).getUlimits(), added));
      }
    };
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> deviceCgroupRuleHandler(Option option) {
    // Rules arrive one value at a time, so each is appended as a one-item list.
    return each(option, (cmd, value) -> host(cmd).withDeviceCgroupRules(concat(host(cmd).getDeviceCgroupRules(), List.of(value))));
  }

  @Override
  protected StringListHandler<CreateContainerCmd> groupAdd(Option option) {
    return list(option, (cmd, values) -> host(cmd).withGroupAdd(concat(host(cmd).getGroupAdd(), values)));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> cgroupParent(Option option) {
    return each(option, (cmd, value) -> host(cmd).withCgroupParent(value));
  }

  /** "name=value". */
  @Override
  protected SingleValueHandler<CreateContainerCmd> sysctl(Option option) {
    return each(option, (cmd, value) -> {
      final int eq = value.indexOf('=');
      // This rejects both a value with no "=" (index -1) and one with an empty name (index 0). An
      // empty value, as in "a=", is allowed.
      if (eq <= 0) throw new IllegalOptionException(option, value);
      final Map<String, String> sysctls = host(cmd).getSysctls() == null ? new LinkedHashMap<>() : new LinkedHashMap<>(host(cmd).getSysctls());
      // Worked example: "net.ipv4.ip_forward=1" stores "net.ipv4.ip_forward" → "1". A repeated
      // name overrides the earlier value.
      sysctls.put(value.substring(0, eq), value.substring(eq + 1));
      host(cmd).withSysctls(sysctls);
    });
  }

  @Override
  protected GpuDeviceRequestHandler<CreateContainerCmd> gpus(Option option) {
    return new GpuDeviceRequestHandler<>(option) {
      @Override
      protected void handleDeviceRequest(String request, DockerDeviceRequest dto) {
        // The DTO's capability list becomes the single inner list of the request's capabilities.
        // Each --gpus value adds its own request.
        final DeviceRequest deviceRequest = new DeviceRequest()
          .withDriver(dto.getDriver())
          .withCount(dto.getCount())
          .withDeviceIds(dto.getDeviceIds())
          .withCapabilities(List.of(dto.getCapabilities()));
        host(getCmd()).withDeviceRequests(concat(host(getCmd()).getDeviceRequests(), List.of(deviceRequest)));
      }
    };
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> init(Option option) {
    return bool(option, (cmd, value) -> host(cmd).withInit(value));
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> readOnlyRootfs(Option option) {
    return bool(option, (cmd, value) -> host(cmd).withReadonlyRootfs(value));
  }

  /** The command runs in the container's shell. */
  @Override
  protected SingleValueHandler<CreateContainerCmd> healthCmd(Option option) {
    // The whole value is one shell command string; a later --health-cmd replaces the earlier test.
    return each(option, (cmd, value) -> health(cmd).withTest(List.of("CMD-SHELL", value)));
  }

  @Override
  protected BooleanOptionHandler<CreateContainerCmd> noHealthcheck(Option option) {
    return bool(option, (cmd, value) -> {
      // Only true writes a test, replacing any set by --health-cmd before it. A later --health-cmd
      // replaces "NONE" in turn, so the order in which these options are given decides the
      // outcome. False changes nothing.
      if (value) health(cmd).withTest(List.of("NONE"));
    });
  }

  @Override
  protected DurationHandler<CreateContainerCmd> healthInterval(Option option) {
    // The three duration options hand over nanoseconds, as the lambda parameter names indicate.
    return new DurationHandler<>(option, (cmd, nanos) -> health(cmd).withInterval(nanos));
  }

  @Override
  protected IntegerOptionHandler<CreateContainerCmd> healthRetries(Option option) {
    // The retry count goes into the same shared HealthCheck as the other health options.
    return new IntegerOptionHandler<>(option, (cmd, value) -> health(cmd).withRetries(value));
  }

  @Override
  protected DurationHandler<CreateContainerCmd> healthStartPeriod(Option option) {
    return new DurationHandler<>(option, (cmd, nanos) -> health(cmd).withStartPeriod(nanos));
  }

  @Override
  protected DurationHandler<CreateContainerCmd> healthTimeout(Option option) {
    return new DurationHandler<>(option, (cmd, nanos) -> health(cmd).withTimeout(nanos));
  }

  @Override
  protected SingleValueHandler<CreateContainerCmd> userns(Option option) {
    // A repeated --userns leaves the last mode.
    return each(option, (cmd, value) -> host(cmd).withUsernsMode(value));
  }
}
