/*
 * Holds the options for running a Docker container (port, link, volume, env-var and extra-host
 * lists, network settings, a raw CLI options string and a schema version). It is a persistent
 * state component: getState hands out the instance itself, and loadState deep-copies a loaded
 * instance into it through copyTo. settingsToCli renders the structured fields as one space-joined
 * docker run argument string. defaultSettings and upgradeSettings migrate an instance forward one
 * version step at a time. Step 0→1 prepends a project volume binding, and step 1→2 folds network,
 * link and extra-host settings into the raw CLI options.
 */
package com.intellij.docker.remote;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remote.settings.DockerExtraHost;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

public final class DockerContainerSettings implements PersistentStateComponent<DockerContainerSettings>, Cloneable {
  public static final Key<DockerContainerSettings> KEY = Key.create("DOCKER_RUN_CONTAINER_SETTINGS");

  public static final String BRIDGE_NETWORK_MODE = "bridge";
  /**
   * Bridge is treated as the default, so neither settingsToCli nor upgradeSettings emits a network
   * flag for it.
   */
  public static final String DEFAULT_NETWORK_MODE = BRIDGE_NETWORK_MODE;

  public static final int VERSION_0 = 0;
  public static final int VERSION_1 = 1;
  public static final int VERSION_2 = 2;

  /**
   * A new instance starts at VERSION_0, so upgradeSettings applies every migration step to it.
   */
  private int myVersion = VERSION_0;
  /**
   * settingsToCli ignores these bindings whenever myPublishAllPorts is true.
   */
  private List<DockerPortBindingImpl> myPortBindings = new ArrayList<>(); // depends on publishAllPorts
  private boolean myPublishAllPorts;
  private List<DockerLinkImpl> myLinks = new ArrayList<>();
  private List<DockerVolumeBindingImpl> myVolumeBindings = new ArrayList<>();
  private List<DockerEnvVarImpl> myEnvVars = new ArrayList<>();
  private List<DockerExtraHost> myExtraHosts = new ArrayList<>();
  private String myNetworkMode = DEFAULT_NETWORK_MODE;
  private boolean myNetworkDisabled;
  /**
   * Free-form docker run options; null until set, and filled in by the 1→2 upgrade.
   */
  private @Nullable String myRunCliOptions;

  public @NotNull List<DockerPortBindingImpl> getPortBindings() {
    // Setters accept null, so each list getter replaces null with a new empty list and stores it;
    // the live field is returned, so callers that add to it change this instance.
    if (myPortBindings == null) myPortBindings = new ArrayList<>();
    return myPortBindings;
  }

  public void setPortBindings(List<DockerPortBindingImpl> portBindings) {
    myPortBindings = portBindings;
  }

  public boolean isPublishAllPorts() {
    return myPublishAllPorts;
  }

  public void setPublishAllPorts(boolean publishAllPorts) {
    myPublishAllPorts = publishAllPorts;
  }

  public @NotNull List<DockerLinkImpl> getLinks() {
    if (myLinks == null) myLinks = new ArrayList<>();
    return myLinks;
  }

  public void setLinks(List<DockerLinkImpl> links) {
    myLinks = links;
  }

  public @NotNull List<DockerVolumeBindingImpl> getVolumeBindings() {
    if (myVolumeBindings == null) myVolumeBindings = new ArrayList<>();
    return myVolumeBindings;
  }

  public void setVolumeBindings(List<DockerVolumeBindingImpl> volumeBindings) {
    myVolumeBindings = volumeBindings;
  }

  public @NotNull List<DockerEnvVarImpl> getEnvVars() {
    if (myEnvVars == null) myEnvVars = new ArrayList<>();
    return myEnvVars;
  }

  public void setEnvVars(List<DockerEnvVarImpl> envVars) {
    myEnvVars = envVars;
  }

  public List<DockerExtraHost> getExtraHosts() {
    if (myExtraHosts == null) myExtraHosts = new ArrayList<>();
    return myExtraHosts;
  }

  public void setExtraHosts(List<DockerExtraHost> extraHosts) {
    myExtraHosts = extraHosts;
  }

  public @Nullable String getNetworkMode() {
    return myNetworkMode;
  }

  public void setNetworkMode(@Nullable String networkMode) {
    myNetworkMode = networkMode;
  }

  public boolean isNetworkDisabled() {
    return myNetworkDisabled;
  }

  public void setNetworkDisabled(boolean networkDisabled) {
    myNetworkDisabled = networkDisabled;
  }

  public @Nullable String getRunCliOptions() {
    return myRunCliOptions;
  }

  public void setRunCliOptions(@Nullable String runCliOptions) {
    myRunCliOptions = runCliOptions;
  }

  public int getVersion() {
    return myVersion;
  }

  public void setVersion(int version) {
    myVersion = version;
  }

  /**
   * Deep copy: every list element is copy-constructed, so editing the target's bindings leaves
   * this instance untouched; reading through the getters turns null lists here into empty lists in
   * the target.
   */
  public void copyTo(@NotNull DockerContainerSettings other) {
    other.setPortBindings(ContainerUtil.map(getPortBindings(), DockerPortBindingImpl::new));
    other.setPublishAllPorts(isPublishAllPorts());

    other.setLinks(ContainerUtil.map(getLinks(), DockerLinkImpl::new));

    final List<DockerVolumeBindingImpl> vbs = ContainerUtil.map(getVolumeBindings(), DockerVolumeBindingImpl::new);
    // With no volume bindings, the target gets a new ArrayList instead of the mapped result.
    other.setVolumeBindings(vbs.isEmpty() ? new ArrayList<>() : vbs);
    other.setNetworkMode(getNetworkMode());

    other.setNetworkDisabled(isNetworkDisabled());

    other.setEnvVars(ContainerUtil.map(getEnvVars(), DockerEnvVarImpl::new));

    other.setExtraHosts(ContainerUtil.map(getExtraHosts(), DockerExtraHost::new));

    other.setRunCliOptions(getRunCliOptions());

    // The version is copied as-is; copying never runs an upgrade.
    other.setVersion(getVersion());
  }

  @Override
  public DockerContainerSettings clone() {
    // Builds the copy through copyTo instead of Object.clone, so the two instances share no lists
    // or elements.
    final DockerContainerSettings copy = new DockerContainerSettings();
    copyTo(copy);
    return copy;
  }

  @Override
  public @NotNull DockerContainerSettings getState() {
    // Returns itself, so the platform serializes this instance's fields directly.
    return this;
  }

  @Override
  public void loadState(@NotNull DockerContainerSettings state) {
    // Copies the loaded state into this object instead of replacing it, so existing references to
    // this instance see the loaded values.
    state.copyTo(this);
  }

  /**
   * Conversion from DockerContainerSettings to CLI arguments for docker host
   */
  public static @NotNull @NlsSafe String settingsToCli(@Nullable DockerContainerSettings settings) {
    // A null settings object yields an empty string, so callers can append the result
    // unconditionally.
    if (settings == null) return "";

    final String EMPTY_STRING = "";
    final ImmutableList.Builder<String> cli = ImmutableList.builder();

    // A disabled network overrides the mode; for example, mode "host" with the network disabled
    // gives --net="none".
    if (settings.isNetworkDisabled()) {
      cli.add("--net=\"none\"");
    }
    else if (!BRIDGE_NETWORK_MODE.equals(settings.getNetworkMode())) {
      cli.add(
        "--net=\"" + settings.getNetworkMode() + "\"");
    }

    // Publishing all ports replaces the explicit bindings, so the port list is skipped entirely.
    if (settings.isPublishAllPorts()) {
      cli.add("--publish-all");
    }
    else {
      for (DockerPortBindingImpl pb : settings.getPortBindings()) {
        final String containerPort;
        // An empty protocol or "tcp" gives the bare port; protocol "udp" on port 53 gives
        // "53/udp".
        if (StringUtil.isEmpty(pb.getProtocol()) || "tcp".equals(pb.getProtocol())) {
          containerPort = String.valueOf(pb.getContainerPort());
        }
        else {
          containerPort = pb.getContainerPort() + "/" + pb.getProtocol();
        }
        // An empty host IP or a null host port leaves its segment blank: host port 8080 to
        // container 80 with no IP gives "-p :8080:80", and with no host port it gives "-p ::80".
        cli.add(String.format("-p %s:%s:%s",
                              StringUtil.defaultIfEmpty(pb.getHostIp(), EMPTY_STRING),
                              pb.getHostPort() == null ? EMPTY_STRING : String.valueOf(pb.getHostPort()),
                              containerPort
        ));
      }
    }

    for (DockerLinkImpl link : settings.getLinks()) {
      // The alias is optional; without it only the linked container name is passed.
      if (StringUtil.isNotEmpty(link.getAlias())) {
        cli.add(String.format("--link %s:%s", link.getName(), link.getAlias()));
      }
      else {
        cli.add(String.format("--link %s", link.getName()));
      }
    }
    for (DockerExtraHost extraHost : settings.getExtraHosts()) {
      cli.add(String.format("--add-host %s:%s", extraHost.getHostname(), extraHost.getIP()));
    }

    for (DockerVolumeBindingImpl vb : settings.getVolumeBindings()) {
      // With no host path the volume is given only by its container path, and the read-only flag
      // is not applied; with one, for example, "-v /src:/app:ro".
      if (StringUtil.isNotEmpty(vb.getHostPath())) {
        String v = vb.isReadOnly() ? ":ro" : EMPTY_STRING;
        cli.add(String.format("-v %s:%s%s", vb.getHostPath(), vb.getContainerPath(), v));
      }
      else {
        cli.add(String.format("-v %s", vb.getContainerPath()));
      }
    }

    for (DockerEnvVarImpl envVar : settings.getEnvVars()) {
      // A null value gives "-e NAME", which makes docker take the value from the host environment;
      // an empty value gives "-e NAME=".
      if (envVar.getValue() != null) {
        cli.add(String.format("-e %s=%s",
                              envVar.getName(), envVar.getValue()));
      }
      else {
        cli.add(String.format("-e %s", envVar.getName()));
      }
    }

    // Arguments are joined with single spaces; only the network value is wrapped in quotes.
    return Joiner.on(" ").join(cli.build());
  }

  /**
   * Returns default DockerContainerSettings for given project.
   * Path to project will be mapped to /opt/project in the container.
   *
   * @param project project which sources will be used
   * @return DockerContainerSettings instance, non null
   */
  public static @NotNull DockerContainerSettings defaultSettings(@NotNull Project project) {
    // Project defaults target VERSION_1, so no run CLI options are generated.
    return defaultSettings(project, VERSION_1);
  }

  public static @NotNull DockerContainerSettings defaultSettings(int version) {
    DockerContainerSettings result = new DockerContainerSettings();
    // With a null project, the 0→1 step adds no project binding and only bumps the version.
    upgradeSettings(null, result, version);
    return result;
  }

  public static @NotNull DockerContainerSettings defaultSettings(@NotNull Project project, int version) {
    DockerContainerSettings result = new DockerContainerSettings();
    upgradeSettings(project, result, version);
    return result;
  }

  public static void upgradeSettings(@NotNull Project project, @NotNull DockerContainerSettings settings) {
    upgradeSettings(project, settings, VERSION_1);
  }

  public static void upgradeSettings(@Nullable Project project,
                                     @NotNull DockerContainerSettings settings,
                                     int targetVersion) {
    // Each step runs only when the target lies past it and the settings sit exactly at its start
    // version. So one call takes a version-0 instance to version 2 through both blocks, and
    // settings already at the target are left unchanged.
    if (targetVersion > VERSION_0 && settings.getVersion() == VERSION_0) {
      // The list is copied and the project binding is inserted at index 0, so it comes before any
      // existing bindings.
      List<DockerVolumeBindingImpl> newVolumeBindings = new ArrayList<>(settings.getVolumeBindings());
      if (project != null) {
        newVolumeBindings.add(0, createDefaultBinding(project, "/opt/project"));
      }
      settings.setVolumeBindings(newVolumeBindings);
      settings.setVersion(VERSION_1);
    }
    if (targetVersion > VERSION_1 && settings.getVersion() == VERSION_1) {
      List<String> runCliOptionsBuilder = new ArrayList<>();
      // An empty --entrypoint and --rm always start the generated options.
      runCliOptionsBuilder.add("--entrypoint=");
      runCliOptionsBuilder.add("--rm");

      if (settings.isNetworkDisabled()) {
        runCliOptionsBuilder.add("--network=none");
      }
      else if (settings.getNetworkMode() != null && !BRIDGE_NETWORK_MODE.equals(settings.getNetworkMode())) {
        runCliOptionsBuilder.add(MessageFormat.format("--network={0}", settings.getNetworkMode()));
      }

      runCliOptionsBuilder.addAll(ContainerUtil.map(settings.getLinks(), DockerCliPresentationUtil::toCliPresentation));
      runCliOptionsBuilder.addAll(ContainerUtil.map(settings.getExtraHosts(), DockerCliPresentationUtil::toCliPresentation));

      // Overwrites any earlier run CLI options; the links, hosts and network fields are kept as
      // they were.
      settings.myRunCliOptions = StringUtil.join(runCliOptionsBuilder, " ");
      settings.setVersion(VERSION_2);
    }
  }

  @VisibleForTesting
  public static @NotNull DockerVolumeBindingImpl createDefaultBinding(@NotNull Project project) {
    // Maps the project to the same container path that the 0→1 upgrade uses.
    return createDefaultBinding(project, "/opt/project");
  }

  static @NotNull DockerVolumeBindingImpl createDefaultBinding(@NotNull Project project,
                                                               @NotNull String projectPathInContainer) {
    DockerVolumeBindingImpl binding = new DockerVolumeBindingImpl();
    // The host path is the project's base path, and the container path is the one given by the
    // caller.
    binding.setHostPath(project.getBasePath());
    binding.setContainerPath(projectPathInContainer);
    return binding;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DockerContainerSettings settings = (DockerContainerSettings)o;
    // Compares the raw fields, so a null list and an empty list count as different even though the
    // getters present both as empty.
    return myVersion == settings.myVersion &&
           myPublishAllPorts == settings.myPublishAllPorts &&
           myNetworkDisabled == settings.myNetworkDisabled &&
           Objects.equals(myPortBindings, settings.myPortBindings) &&
           Objects.equals(myLinks, settings.myLinks) &&
           Objects.equals(myVolumeBindings, settings.myVolumeBindings) &&
           Objects.equals(myEnvVars, settings.myEnvVars) &&
           Objects.equals(myExtraHosts, settings.myExtraHosts) &&
           Objects.equals(myNetworkMode, settings.myNetworkMode) &&
           Objects.equals(myRunCliOptions, settings.myRunCliOptions);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares, which keeps equal instances at equal hash codes.
    return Objects
      .hash(myVersion, myPortBindings, myPublishAllPorts, myLinks, myVolumeBindings, myEnvVars, myExtraHosts, myNetworkMode,
            myNetworkDisabled, myRunCliOptions);
  }
}
