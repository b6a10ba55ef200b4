/*
 * Turns the options of a docker run style command line into settings on a command object of type
 * CMD. createAllHandlers builds one Option per flag with builder13 and the flag's short and long
 * names, and asks a factory method for the handler that will read that flag. Subclasses implement
 * every factory, and a factory that returns null leaves its flag out. The nested handlers check
 * and convert the raw text, then pass typed values to setter callbacks or abstract hooks, and they
 * reject bad input with IllegalOptionException. The context folder set through setContextFolder is
 * shared with the env-file and label-file handlers, which use it to resolve relative paths, so it
 * has to be set before those flags are handled.
 */
package com.intellij.docker.agent.cli.model;

import com.github.dockerjava.api.model.Mount;
import com.intellij.docker.agent.settings.DockerDeviceRequest;
import com.intellij.docker.agent.settings.DockerMount;
import com.intellij.docker.agent.settings.DockerPortSpec;
import com.intellij.docker.agent.util.DockerJavaUtilsKt;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.cli.Option;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DockerRunCliParserBase<CMD> extends CliParserBase<CMD> {
  /**
   * Base directory for relative --env-file and --label-file paths; while it is null, relative
   * paths are checked against the process working directory, as java.io.File does.
   */
  private File myContextFolder;

  @Override
  protected List<OptionHandler<CMD>> createAllHandlers() {
    final LinkedList<OptionHandler<CMD>> result = new LinkedList<>();
    // Flags built with builder13() and no argument have only a long name, so --name has no
    // one-letter form while -h/--hostname has both.
    result.add(name(builder13().longOpt("name").hasArg().build()));
    result.add(hostname(builder13("h").longOpt("hostname").hasArg().build()));
    result.add(user(builder13("u").longOpt("user").hasArg().build()));
    result.add(memory(builder13("m").longOpt("memory").hasArg().build()));
    result.add(memoryReservation(builder13().longOpt("memory-reservation").hasArg().build()));
    result.add(kernelMemory(builder13().longOpt("kernel-memory").hasArg().build()));
    result.add(shmSize(builder13().longOpt("shm-size").hasArg().build()));
    result.add(memorySwap(builder13().longOpt("memory-swap").hasArg().build()));
    result.add(memorySwappiness(builder13().longOpt("memory-swappiness").hasArg().build()));
    result.add(cpusetCpus(builder13().longOpt("cpuset-cpus").hasArg().build()));
    result.add(cpuShares(builder13("c").longOpt("cpu-shares").hasArg().build()));
    result.add(cpuPeriod(builder13().longOpt("cpu-period").hasArg().build()));
    result.add(cpuQuota(builder13().longOpt("cpu-quota").hasArg().build()));
    result.add(cpusetMems(builder13().longOpt("cpuset-mems").hasArg().build()));
    result.add(cpus(builder13().longOpt("cpus").hasArg().build()));
    result.add(blkioWeight(builder13().longOpt("blkio-weight").hasArg().build()));
    // Flags marked both hasArg and optionalArg, like --oom-kill-disable, --privileged, --read-only
    // and --no-healthcheck, accept either a bare flag or an explicit value.
    result.add(oomKillDisable(builder13().longOpt("oom-kill-disable").hasArg().optionalArg(true).build()));
    result.add(attach(builder13("a").longOpt("attach").hasArg().build()));
    result.add(detach(builder13("d").longOpt("detach").optionalArg(true).build()));
    result.add(tty(builder13("t").longOpt("tty").optionalArg(true).build()));
    result.add(interactive(builder13("i").longOpt("interactive").optionalArg(true).build()));
    result.add(env(builder13("e").longOpt("env").hasArg().build()));
    result.add(envFile(builder13().longOpt("env-file").hasArg().build()));
    result.add(entrypoint(builder13().longOpt("entrypoint").hasArg().build()));
    result.add(workingDir(builder13("w").longOpt("workdir").hasArg().build()));
    result.add(expose(builder13().longOpt("expose").hasArg().build()));
    result.add(addHost(builder13().longOpt("add-host").hasArg().build()));
    result.add(volume(builder13("v").longOpt("volume").hasArg().build()));
    result.add(link(builder13().longOpt("link").hasArg().build()));
    result.add(lxcConf(builder13().longOpt("lxc-conf").hasArg().build()));
    result.add(logDriver(builder13().longOpt("log-driver").hasArg().build()));
    result.add(logOpt(builder13().longOpt("log-opt").hasArg().build()));
    result.add(macAddress(builder13().longOpt("mac-address").hasArg().build()));
    result.add(publish(builder13("p").longOpt("publish").hasArg().build()));
    result.add(publishAll(builder13("P").longOpt("publish-all").optionalArg(true).build()));
    result.add(privileged(builder13().longOpt("privileged").hasArg().optionalArg(true).build()));
    result.add(dns(builder13().longOpt("dns").hasArg().build()));
    result.add(dnsSearch(builder13().longOpt("dns-search").hasArg().build()));
    result.add(volumesFrom(builder13().longOpt("volumes-from").hasArg().build()));
    result.add(cidfile(builder13().longOpt("cidfile").hasArg().build()));
    result.add(capAdd(builder13().longOpt("cap-add").hasArg().build()));
    result.add(capDrop(builder13().longOpt("cap-drop").hasArg().build()));
    result.add(cpuRealtimeRuntime(builder13().longOpt("cpu-rt-runtime").hasArg().build()));
    result.add(restart(builder13().longOpt("restart").hasArg().build()));
    result.add(network(builder13().longOpt("network").hasArg().build()));
    // Second registration of the same factory under the older --net spelling; it yields a separate
    // handler instance.
    result.add(network(builder13().longOpt("net").hasArg().build()));
    result.add(networkAlias(builder13().longOpt("network-alias").hasArg().build()));
    result.add(label(builder13("l").longOpt("label").hasArg().build()));
    result.add(labelFile(builder13().longOpt("label-file").hasArg().build()));
    result.add(ip(builder13().longOpt("ip").hasArg().build()));
    result.add(ip6(builder13().longOpt("ip6").hasArg().build()));
    result.add(device(builder13().longOpt("device").hasArg().build()));
    result.add(securityOpt(builder13().longOpt("security-opt").hasArg().build()));
    result.add(runtime(builder13().longOpt("runtime").hasArg().build()));
    result.add(rm(builder13().longOpt("rm").optionalArg(true).build()));
    result.add(ipc(builder13().longOpt("ipc").hasArg().build()));
    result.add(ulimit(builder13().longOpt("ulimit").hasArg().build()));
    result.add(deviceCgroupRuleHandler(builder13().longOpt("device-cgroup-rule").hasArg().build()));
    result.add(groupAdd(builder13().longOpt("group-add").hasArg().build()));
    result.add(cgroupParent(builder13().longOpt("cgroup-parent").hasArg().build()));
    result.add(sysctl(builder13().longOpt("sysctl").hasArg().build()));
    result.add(gpus(builder13().longOpt("gpus").hasArg().build()));
    result.add(init(builder13().longOpt("init").optionalArg(true).build()));
    result.add(mount(builder13().longOpt("mount").hasArg().build()));
    result.add(tmpfs(builder13().longOpt("tmpfs").hasArg().build()));
    result.add(platform(builder13().longOpt("platform").hasArg().build()));
    result.add(userns(builder13().longOpt("userns").hasArg().build()));
    result.add(readOnlyRootfs(builder13().longOpt("read-only").hasArg().optionalArg(true).build()));
    result.add(healthCmd(builder13().longOpt("health-cmd").hasArg().build()));
    result.add(noHealthcheck(builder13().longOpt("no-healthcheck").hasArg().optionalArg(true).build()));
    result.add(healthInterval(builder13().longOpt("health-interval").hasArg().build()));
    result.add(healthRetries(builder13().longOpt("health-retries").hasArg().build()));
    result.add(healthStartPeriod(builder13().longOpt("health-start-period").hasArg().build()));
    result.add(healthTimeout(builder13().longOpt("health-timeout").hasArg().build()));
    // Dropping nulls here is what lets a subclass disable a flag by returning null from its
    // factory.
    return result.stream().filter(Objects::nonNull).collect(Collectors.toList());
  }

  /**
   * Final so subclasses cannot change how the shared folder is stored; call it before parsing for
   * relative file options to resolve against it.
   */
  public final void setContextFolder(@Nullable File contextFolder) {
    myContextFolder = contextFolder;
  }

  protected File getContextFolder() {
    return myContextFolder;
  }

  /**
   * Each abstract factory returns the handler for the Option it is given, or null to leave that
   * flag unsupported, since createAllHandlers discards nulls.
   */
  protected abstract ListHandler<CMD> mount(Option option);

  protected abstract SingleValueHandler<CMD> tmpfs(Option option);

  protected abstract SingleValueHandler<CMD> name(Option option);

  protected abstract SingleValueHandler<CMD> hostname(Option option);

  protected abstract SingleValueHandler<CMD> user(Option option);

  protected abstract MemoryOptionHandler<CMD> memory(Option option);

  protected abstract MemoryOptionHandler<CMD> memorySwap(Option option);

  protected abstract MemoryOptionHandler<CMD> memorySwappiness(Option option);

  protected abstract MemoryOptionHandler<CMD> memoryReservation(Option option);

  protected abstract MemoryOptionHandler<CMD> kernelMemory(Option option);

  protected abstract MemoryOptionHandler<CMD> shmSize(Option option);

  protected abstract SingleValueHandler<CMD> cpusetCpus(Option option);

  protected abstract IntegerOptionHandler<CMD> cpuShares(Option option);

  protected abstract LongOptionHandler<CMD> cpuPeriod(Option option);

  protected abstract LongOptionHandler<CMD> cpuQuota(Option option);

  protected abstract SingleValueHandler<CMD> cpusetMems(Option option);

  protected abstract DoubleOptionHandler<CMD> cpus(Option option);

  protected abstract IntegerOptionHandler<CMD> blkioWeight(Option option);

  protected abstract BooleanOptionHandler<CMD> oomKillDisable(Option option);

  protected abstract AttachOptionHandler<CMD> attach(Option option);

  protected abstract BooleanOptionHandler<CMD> detach(Option option);

  protected abstract BooleanOptionHandler<CMD> tty(Option option);

  protected abstract BooleanOptionHandler<CMD> interactive(Option option);

  protected abstract ListHandler<CMD> env(Option option);

  /**
   * The returned type is the inner EnvFileListHandler, so its instances are tied to this parser
   * and see its current context folder.
   */
  protected abstract EnvFileListHandler envFile(Option option);

  protected abstract SingleValueHandler<CMD> entrypoint(Option option);

  protected abstract SingleValueHandler<CMD> workingDir(Option option);

  protected abstract ListHandler<CMD> expose(Option option);

  protected abstract ListHandler<CMD> addHost(Option option);

  protected abstract ListHandler<CMD> volume(Option option);

  protected abstract LinkOptionHandler<CMD, ?> link(Option option);

  protected abstract ListHandler<CMD> lxcConf(Option option);

  protected abstract SingleValueHandler<CMD> logDriver(Option option);

  protected abstract ListHandler<CMD> logOpt(Option option);

  protected abstract SingleValueHandler<CMD> macAddress(Option option);

  protected abstract PortBindingOptionHandler<CMD> publish(Option option);

  protected abstract BooleanOptionHandler<CMD> publishAll(Option option);

  protected abstract BooleanOptionHandler<CMD> privileged(Option option);

  protected abstract StringListHandler<CMD> dns(Option option);

  protected abstract StringListHandler<CMD> dnsSearch(Option option);

  protected abstract MappedListHandler<CMD, ?> volumesFrom(Option option);

  protected abstract SingleValueHandler<CMD> cidfile(Option option);

  protected abstract SingleValueHandler<CMD> platform(Option option);

  protected abstract ListHandler<CMD> capAdd(Option option);

  protected abstract ListHandler<CMD> capDrop(Option option);

  protected abstract LongOptionHandler<CMD> cpuRealtimeRuntime(Option option);

  protected abstract SingleValueHandler<CMD> restart(Option option);

  protected abstract SingleValueHandler<CMD> network(Option option);

  protected abstract ListHandler<CMD> networkAlias(Option option);

  protected abstract ListHandler<CMD> device(Option option);

  protected abstract SingleValueHandler<CMD> ip(Option option);

  protected abstract SingleValueHandler<CMD> ip6(Option option);

  protected abstract LabelListHandler<CMD> label(Option option);

  /**
   * Like envFile, this returns an inner handler bound to this parser's context folder.
   */
  protected abstract LabelFileListHandler labelFile(Option option);

  protected abstract ListHandler<CMD> securityOpt(Option option);

  protected abstract SingleValueHandler<CMD> runtime(Option option);

  protected abstract BooleanOptionHandler<CMD> rm(Option option);

  protected abstract IPCOptionHandler<CMD> ipc(Option option);

  protected abstract UlimitOptionHandler<CMD> ulimit(Option option);

  protected abstract SingleValueHandler<CMD> deviceCgroupRuleHandler(Option option);

  protected abstract StringListHandler<CMD> groupAdd(Option option);

  protected abstract SingleValueHandler<CMD> cgroupParent(Option option);

  protected abstract SingleValueHandler<CMD> sysctl(Option option);

  protected abstract GpuDeviceRequestHandler<CMD> gpus(Option option);

  protected abstract BooleanOptionHandler<CMD> init(Option option);

  protected abstract BooleanOptionHandler<CMD> readOnlyRootfs(Option option);

  protected abstract SingleValueHandler<CMD> healthCmd(Option option);

  protected abstract BooleanOptionHandler<CMD> noHealthcheck(Option option);

  protected abstract SingleValueHandler<CMD> healthInterval(Option option);

  protected abstract SingleValueHandler<CMD> healthRetries(Option option);

  protected abstract SingleValueHandler<CMD> healthStartPeriod(Option option);

  protected abstract SingleValueHandler<CMD> healthTimeout(Option option);

  protected abstract SingleValueHandler<CMD> userns(Option option);

  /**
   * Converts every --mount value into a DockerMount, then into a docker-java Mount through
   * toClientMount, and hands the whole batch to the callback in a single call.
   */
  protected static class MountOptionHandler<CMD> extends ListHandler<CMD> {
    private final BiConsumer<? super CMD, List<Mount>> myAccept;

    public MountOptionHandler(Option option, BiConsumer<? super CMD, List<Mount>> accept) {
      super(option);
      myAccept = accept;
    }

    @Override
    protected void handleValueList(String[] values) {
      // Stream.toList returns an unmodifiable list, so the callback must copy it before adding to
      // it.
      myAccept.accept(getCmd(), Arrays.stream(values).map(v -> DockerJavaUtilsKt.toClientMount(new DockerMount(v))).toList());
    }
  }

  /**
   * Reads -a/--attach values, each naming one standard stream to attach, and reports each through
   * its own Boolean callback.
   */
  protected static class AttachOptionHandler<CMD> extends ListHandler<CMD> {

    public static final String STDIN = "stdin";
    public static final String STDOUT = "stdout";
    public static final String STDERR = "stderr";
    private final BiConsumer<? super CMD, ? super Boolean> myAttachStdin;
    private final BiConsumer<? super CMD, ? super Boolean> myAttachStdout;
    private final BiConsumer<? super CMD, ? super Boolean> myAttachStderr;

    public AttachOptionHandler(Option argument,
                               BiConsumer<? super CMD, ? super Boolean> attachStdin,
                               BiConsumer<? super CMD, ? super Boolean> attachStdout,
                               BiConsumer<? super CMD, ? super Boolean> attachStderr) {
      super(argument);
      myAttachStdin = attachStdin;
      myAttachStdout = attachStdout;
      myAttachStderr = attachStderr;
    }

    @Override
    protected final void handleValueList(String[] values) {
      for (String nextAttach : values) {
        handleOneAttach(nextAttach);
      }
    }

    protected void handleOneAttach(final String attachTo) {
      // Matching ignores case, so "STDOUT" and "stdout" both hit the stdout callback; a repeated
      // name just calls its callback again with true.
      if (STDIN.equalsIgnoreCase(attachTo)) {
        myAttachStdin.accept(getCmd(), true);
      }
      else if (STDOUT.equalsIgnoreCase(attachTo)) {
        myAttachStdout.accept(getCmd(), true);
      }
      else if (STDERR.equalsIgnoreCase(attachTo)) {
        myAttachStderr.accept(getCmd(), true);
      }
      else {
        // Values are handled in order, so with "-a stdin -a foo" the stdin callback has already
        // run when "foo" throws here.
        throw new IllegalOptionException(getOption(), attachTo);
      }
    }
  }

  /**
   * Parses each -p/--publish value into a DockerPortSpec and passes the resulting array to the
   * setter through MappedListHandler.
   */
  protected static class PortBindingOptionHandler<CMD> extends MappedListHandler<CMD, DockerPortSpec> {
    public PortBindingOptionHandler(Option s, BiConsumer<? super CMD, DockerPortSpec[]> setter) {
      super(s,
            DockerPortSpec.class,
            text -> {
              DockerPortSpec result;
              try {
                result = DockerPortSpec.fromRawString(text);
              }
              catch (IllegalArgumentException e) {
                // The parser's IllegalArgumentException is replaced by an IllegalOptionException
                // carrying the option and raw text; the original cause is not attached.
                throw new IllegalOptionException(s, text);
              }

              // A spec that parses but for which isRangesMatched is false is rejected in the same
              // way as text that does not parse.
              if (result.isRangesMatched()) {
                return result;
              }
              throw new IllegalOptionException(s, text);
            },
            setter);
    }
  }

  /**
   * Non-static inner class so it can read the enclosing parser's context folder; subclasses decide
   * what to do with each located file via handleEnvFile.
   */
  protected abstract class EnvFileListHandler extends ListHandler<CMD> {

    public EnvFileListHandler(Option option) {
      super(option);
    }

    @Override
    protected void handleValueList(String[] values) {
      // Read once per call, so every file in this batch resolves against the same folder.
      final File contextFolder = DockerRunCliParserBase.this.getContextFolder();
      for (String value : values) {
        // Example: with context folder /proj, "./vars.env" becomes "vars.env" and is looked up as
        // /proj/vars.env.
        final String nextValue = stripRelativePrefix(value);
        // filePath is used only to choose the error suffix below; nextPath is the one that gets
        // resolved and checked.
        final Path filePath = Path.of(nextValue);
        Path nextPath = Paths.get(nextValue);
        // relative paths are resolved against the context folder when one is known
        if (!nextPath.isAbsolute() && contextFolder != null) {
          nextPath = contextFolder.toPath().resolve(nextPath);
        }
        final File nextFile = nextPath.toFile();
        // Both a missing path and a directory fail here, and the first bad value stops the loop
        // after earlier files were already handled.
        if (!nextFile.exists() || !nextFile.isFile()) {
          // For a relative value the message names the folder, e.g. "Couldn't find env file
          // 'vars.env' inside the /proj"; absolute values get no suffix.
          final var suffix = filePath.isAbsolute() ? "" : " inside the " + contextFolder;
          throw new IllegalOptionException("Couldn't find env file '" + nextValue + "'" + suffix);
        }
        // The hook receives the stripped but unresolved text along with the resolved File that was
        // just checked to exist.
        handleEnvFile(nextValue, nextFile);
      }
    }

    protected abstract void handleEnvFile(String path, File file);
  }

  /**
   * Same lookup rules as EnvFileListHandler, applied to --label-file values, with each found file
   * passed to handleLabelsFile.
   */
  protected abstract class LabelFileListHandler extends ListHandler<CMD> {

    public LabelFileListHandler(Option option) {
      super(option);
    }

    @Override
    protected void handleValueList(String[] values) {
      final File contextFolder = DockerRunCliParserBase.this.getContextFolder();
      for (String value : values) {
        String rawFilePath = stripRelativePrefix(value);
        Path filePath = Path.of(rawFilePath);
        // Relative paths are joined to the context folder only when one is set; absolute paths are
        // used as given.
        final Path joinedPath = contextFolder != null && !filePath.isAbsolute()
                                ? contextFolder.toPath().resolve(filePath) : filePath;
        final File joinedFile = joinedPath.toFile();
        if (!joinedFile.exists() || !joinedFile.isFile()) {
          final var suffix = filePath.isAbsolute() ? "" : " inside the " + contextFolder;
          throw new IllegalOptionException("Couldn't find labels file '" + rawFilePath + "'" + suffix);
        }
        // As for env files, the hook gets the text without "./" plus the resolved File.
        handleLabelsFile(rawFilePath, joinedFile);
      }
    }

    protected abstract void handleLabelsFile(String path, File file);
  }

  /**
   * Turns each --link value into a LINK object made by createLink and passes all of them to the
   * setter together.
   */
  protected abstract static class LinkOptionHandler<CMD, LINK> extends ListHandler<CMD> {
    private final BiConsumer<? super CMD, ? super List<LINK>> mySetter;

    public LinkOptionHandler(Option option, BiConsumer<? super CMD, ? super List<LINK>> setter) {
      super(option);
      mySetter = setter;
    }

    @Override
    protected void handleValueList(String[] values) {
      final List<LINK> links = new ArrayList<>(values.length);
      for (String next : values) {
        // Example: "db" gives createLink("db","db"), "db:alias" gives ("db","alias"), and "a:b:c"
        // throws; since split drops trailing empty strings, "db:" has one part and becomes
        // createLink("db:","db:"), while ":db" becomes ("","db").
        final String[] parts = next.split(":");
        final LINK nextLink;
        switch (parts.length) {
          case 1:
            nextLink = createLink(next, next);
            break;
          case 2:
            nextLink = createLink(parts[0], parts[1]);
            break;
          default:
            throw new IllegalOptionException(getOption(), next);
        }
        // createLink may return null to skip a value; the setter is still called, possibly with an
        // empty list.
        if (nextLink != null) {
          links.add(nextLink);
        }
      }
      // The setter runs once, after all values parsed, so a bad value means no links are set at
      // all.
      mySetter.accept(getCmd(), links);
    }

    protected abstract LINK createLink(String source, String target);
  }

  /**
   * Validates the --ipc mode before passing it unchanged to the setter.
   */
  protected static class IPCOptionHandler<CMD> extends SingleValueHandler<CMD> {

    private final BiConsumer<? super CMD, ? super String> mySetter;

    public IPCOptionHandler(Option option,
                            BiConsumer<? super CMD, ? super String> ipcSetter) {
      super(option);
      mySetter = ipcSetter;
    }

    @Override
    protected void handleEachValue(String value) {
      // This assert is only checked when assertions are enabled with -ea.
      assert value != null;
      checkValue(value);
      mySetter.accept(getCmd(), value);
    }

    /**
     * Protected and non-final so subclasses can widen or narrow the accepted modes.
     */
    protected void checkValue(@NotNull String value) {
      // An empty value is accepted and still forwarded to the setter.
      if (value.isEmpty()) {
        return;
      }
      // Any "container:" prefix passes without checking the text after it, so "container:" alone
      // is accepted.
      if (value.startsWith("container:")) {
        return;
      }
      // The remaining modes must match one of these four exactly and with case, so "Host" is
      // rejected.
      switch (value) {
        case "none":
        case "private":
        case "shareable":
        case "host":
          break;
        default:
          throw new IllegalOptionException(getOption(), value);
      }
    }
  }

  /**
   * Parses every --ulimit value into a CliUlimit and hands the complete list to handleUlimits.
   */
  protected abstract static class UlimitOptionHandler<CMD> extends ListHandler<CMD> {

    /**
     * A wrapper around a Ulimit item used by the command line API parser.
     */
    protected final static class CliUlimit {

      @Nullable
      private static CliUlimit parseValue(@NotNull String value) {
        // Example: "nofile=1024:2048" gives name nofile, soft 1024, hard 2048; "nofile=1024" sets
        // both limits to 1024; "a=b=c" and "nofile=" fail the length check and return null.
        final String[] nameAndLimits = value.split("=");
        if (nameAndLimits.length != 2) {
          return null;
        }
        final String name = nameAndLimits[0];
        // A value like "nofile=1:2:3" has three parts and reaches the default branch, which
        // returns null.
        final String[] softAndHard = nameAndLimits[1].split(":");
        try {
          // Limits must fit in an int; "unlimited" or numbers beyond Integer.MAX_VALUE raise
          // NumberFormatException and return null, while negatives such as -1 parse, and soft is
          // not compared with hard.
          return switch (softAndHard.length) {
            case 1 -> new CliUlimit(name, Integer.parseInt(softAndHard[0]), Integer.parseInt(softAndHard[0]));
            case 2 -> new CliUlimit(name, Integer.parseInt(softAndHard[0]), Integer.parseInt(softAndHard[1]));
            default -> null;
          };
        }
        catch (NumberFormatException e) {
          return null;
        }
      }

      private final String myName;
      private final int mySoft;
      private final int myHard;


      private CliUlimit(String name, int soft, int hard) {
        myName = name;
        mySoft = soft;
        myHard = hard;
      }

      public String getName() {
        return myName;
      }

      public int getHard() {
        return myHard;
      }

      public int getSoft() {
        return mySoft;
      }

      @Override
      public String toString() {
        // Prints the short form when soft equals hard, e.g. "nofile=1024", and "nofile=1024:2048"
        // otherwise, which parseValue reads back to the same limits.
        return myName + "=" + mySoft + (myHard == mySoft ? "" : (":" + myHard));
      }
    }

    public UlimitOptionHandler(Option option) {
      super(option);
    }

    protected abstract void handleUlimits(@NotNull List<CliUlimit> limits);

    @Override
    protected void handleValueList(String[] values) {
      // A missing or empty value list is rejected with the placeholder text "<no value>".
      if (values == null || values.length == 0) {
        throw new IllegalOptionException(getOption(), "<no value>");
      }
      final List<CliUlimit> allLimits = new ArrayList<>(values.length);
      for (String next : values) {
        // Every value is parsed before handleUlimits runs, so a single bad entry means the hook is
        // not called for any of them.
        CliUlimit nextLimit = CliUlimit.parseValue(next);
        if (nextLimit == null) {
          throw new IllegalOptionException(getOption(), next);
        }
        allLimits.add(nextLimit);
      }
      handleUlimits(allLimits);
    }
  }

  /**
   * Reads --gpus values into DockerDeviceRequest objects and hands each one to handleDeviceRequest
   * together with its raw text.
   */
  protected abstract static class GpuDeviceRequestHandler<CMD> extends SingleValueHandler<CMD> {
    public GpuDeviceRequestHandler(Option option) {
      super(option);
    }

    protected abstract void handleDeviceRequest(String request, DockerDeviceRequest dto);

    @Override
    final protected void handleEachValue(String request) {
      try {
        // The parsed request is given "gpu" through withImplicitCapability before the hook sees
        // it.
        final DockerDeviceRequest dto = DockerDeviceRequest.Impl.fromString(request).withImplicitCapability("gpu");
        handleDeviceRequest(request, dto);
      }
      catch (IllegalArgumentException e) {
        // Unlike the port handler, the parse failure is kept as the cause of the thrown
        // IllegalOptionException.
        throw new IllegalOptionException(getOption(), request, e);
      }
    }
  }

  /**
   * Removes one leading "./" only: "././a" becomes "./a", while "../a" and ".\a" are returned
   * unchanged.
   */
  protected String stripRelativePrefix(String path) {
    return path.startsWith("./") ? path.substring("./".length()) : path;
  }
}
