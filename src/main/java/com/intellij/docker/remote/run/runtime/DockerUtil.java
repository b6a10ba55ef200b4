/*
 * Static helpers for Docker-based remote SDKs. They turn Docker Engine error messages into
 * RemoteSdkException with readable text, and resolve the engine's host address from a
 * configuration, a URI or SDK data. They also list and inspect images through RemoteDockerRuntime
 * and translate local paths into the engine's file system. All four propagate methods throw on
 * every path and never return normally; their declared return type lets a caller write "throw
 * propagate...(e)". Path translation tries the configured mappings in list order and falls back to
 * mapDefault.
 */
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.agent.DockerAgentImage;
import com.intellij.docker.agent.settings.DockerPathMappingImpl;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remote.DockerComposeCredentialsCase;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsCase;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.docker.utils.DockerEngineUtil;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockerUtil {
  /**
   * Images carrying this label count as helpers, and getNotTemplateImages uses it to exclude them.
   */
  public static final String JETBRAINS_HELPERS_LABEL = "com.jetbrains.docker.helper.image";

  /**
   * Group 1 captures everything after "[8] ", and (?s) lets that tail span line breaks. For
   * example, "Cannot start container abc: [8] exec failed" yields "exec failed". The container
   * part may not contain a colon.
   */
  private static final Pattern CANNOT_START_CONTAINER_PATTERN = Pattern.compile("(?s)Cannot start container [^:]+: \\[8\\] (.*)");
  private static final String HTTPS_PROTOCOL_PREFIX = "https://";
  /**
   * Unix socket and Windows pipe URIs have no network host, so getDockerHost reports this loopback
   * address for them.
   */
  private static final String DEFAULT_IP_FOR_UNIX_URL_SCHEME = "127.0.0.1";
  private static final char UNIX_PATH_SEPARATOR = '/';
  /**
   * Any image tag starting with this repository followed by ":" marks an old-style helper image.
   */
  public static final String PYCHARM_HELPERS_IMAGE_REPOSITORY = "pycharm_helpers";

  // Do not instantiate
  private DockerUtil() {
  }

  @NotNull
  public static String toUnixPath(@NotNull String path) {
    return UnixPathUtil.toUnixPath(path);
  }

  public static boolean isNoSuchImageCause(@NotNull String message) {
    return message.contains("No such image:");
  }

  /**
   * Both this check and isAbsentInPathCause require the "System error: exec:" marker plus their
   * own specific tail, matched as plain substrings.
   */
  public static boolean isNoSuchFileCause(@NotNull String message) {
    return message.contains("System error: exec:") && (message.contains("no such file or directory"));
  }

  public static boolean isAbsentInPathCause(@NotNull String message) {
    return message.contains("System error: exec:") && message.contains("executable file not found in $PATH");
  }

  @NotNull
  public static RemoteSdkException propagateNotFoundException(@NotNull ServerRuntimeException e, @NotNull String imageName)
    throws RemoteSdkException {
    // A missing image gets a localized message naming the image. Otherwise the "Cannot start
    // container" prefix is stripped when the whole message matches it, and the raw message is used
    // when it does not.
    if (isNoSuchImageCause(e.getMessage())) {
      throw new RemoteSdkException(DockerBundle.message("DockerUtil.error.docker.image.could.be.found", imageName), e);
    }
    String ending = removeCannotStartContainerPrefix(e);
    if (ending == null) {
      throw new RemoteSdkException(e.getMessage(), e);
    }
    else {
      throw new RemoteSdkException(ending, e);
    }
  }

  @NotNull
  public static RemoteSdkException propagateInternalServerErrorException(@NotNull ServerRuntimeException e)
    throws RemoteSdkException {
    // Same prefix stripping as propagateNotFoundException, without the missing-image check.
    String ending = removeCannotStartContainerPrefix(e);
    if (ending != null) {
      throw new RemoteSdkException(ending, e);
    }
    else {
      throw new RemoteSdkException(e.getMessage(), e);
    }
  }

  @NotNull
  public static RemoteSdkException propagateRemoteSdkException(@NotNull Throwable e) throws RemoteSdkException {
    throw new RemoteSdkException(e.getMessage(), e);
  }

  @NotNull
  public static <R extends RuntimeException,E extends Exception> R propagateRuntimeExceptionCause(@NotNull R e,
                                                                                                  @NotNull Class<E> cause) throws E {
    // The cause is rethrown only when its class is E or a subclass; the unchecked cast is guarded
    // by isAssignableFrom. Any other cause, or none, rethrows e itself.
    if (e.getCause() != null && cause.isAssignableFrom(e.getCause().getClass())) {
      throw (E)e.getCause();
    }
    throw e;
  }

  @Nullable
  @NlsSafe
  private static String removeCannotStartContainerPrefix(@NotNull Exception exception) {
    // A null message becomes empty, which never matches, so the method then returns null.
    String message = Optional.ofNullable(exception.getMessage()).orElse("");
    Matcher matcher = CANNOT_START_CONTAINER_PATTERN.matcher(message);
    // matches() needs the whole message to fit the pattern; a prefix appearing mid-message gives
    // null.
    return matcher.matches() ? matcher.group(1) : null;
  }

  public static String getDockerHost(@NotNull DockerCloudConfiguration account) throws RemoteSdkException {
    return getDockerHost(DockerEngineUtil.getDockerApiUri(account));
  }

  @NotNull
  public static String getDockerHost(URI dockerApiUri) {
    // For a TCP URI this returns the URI's host, or an empty string when the URI has no host part.
    return DockerEngineUtil.isUnixSocket(dockerApiUri) || DockerEngineUtil.isWindowsPipe(dockerApiUri) ? DEFAULT_IP_FOR_UNIX_URL_SCHEME
                                                                                                       : StringUtil.notNullize(dockerApiUri.getHost());
  }

  private static boolean isTlsVerifyEnabled(@Nullable String url) {
    return url != null && url.startsWith(HTTPS_PROTOCOL_PREFIX);
  }

  public static List<String[]> getNotTemplateImages(@NotNull DockerCloudConfiguration account) throws ServerRuntimeException {
    RemoteDockerRuntime dockerRuntime = RemoteDockerRuntime.create(account, null);
    // First collect the ids of images carrying the helper label, then drop those ids and old-style
    // helpers from the full image list. What remains is one repo-tags array per image.
    Set<String> helpers = Arrays.stream(dockerRuntime.getImages(DockerUtil.JETBRAINS_HELPERS_LABEL))
                                .map(DockerAgentImage::getImageId)
                                .collect(Collectors.toSet());
    return Arrays.stream(dockerRuntime.getImages())
                 .filter(image -> !helpers.contains(image.getImageId()) && !isOldStyleHelperImage(image))
                 .map(DockerAgentImage::getImageRepoTags)
                 .collect(Collectors.toList());
  }

  @Nullable
  public static String getImageArch(@NotNull DockerCloudConfiguration account, @NotNull String name) throws ServerRuntimeException {
    // Returns null when the engine has no image by that name; otherwise it returns the image's
    // reported architecture.
    RemoteDockerRuntime runtime = RemoteDockerRuntime.create(account, null);
    DockerAgentImage image = runtime.findImageByName(name);
    if (image == null) {
      return null;
    }
    return image.getArch();
  }

  private static boolean isOldStyleHelperImage(@NotNull DockerAgentImage image) {
    return Arrays.stream(image.getImageRepoTags()).anyMatch(tag -> tag.startsWith(PYCHARM_HELPERS_IMAGE_REPOSITORY + ":"));
  }

  @NotNull
  public static String getDockerHost(@NotNull RemoteSdkAdditionalData remoteSdkAdditionalData) {
    // Whichever case matches the SDK's connection type fills the Ref. If neither runs, it stays
    // null and the IllegalArgumentException below is thrown.
    Ref<String> serverHostRef = Ref.create();
    remoteSdkAdditionalData.switchOnConnectionType(new DockerCredentialsCase() {
      @Override
      public void process(DockerCredentialsHolder credentials) {
        String accountName = credentials.getAccountName();
        serverHostRef.set(getDockerHostForAccount(accountName));
      }
    }, new DockerComposeCredentialsCase() {
      @Override
      public void process(DockerComposeCredentialsHolder credentials) {
        String accountName = credentials.getAccountName();
        serverHostRef.set(getDockerHostForAccount(accountName));
      }
    });
    if (serverHostRef.isNull()) {
      throw new IllegalArgumentException("Remote SDK has neither Docker nor Docker Compose type");
    }
    return serverHostRef.get();
  }

  @NotNull
  private static String getDockerHostForAccount(@Nullable String accountName) {
    if (accountName == null) {
      throw new IllegalStateException("Docker account is not specified");
    }
    // The account is looked up by name among Docker servers. A null name, an unknown account or an
    // unparsable API URL each ends in IllegalStateException, the last one wrapping the
    // URISyntaxException.
    RemoteServer<DockerCloudConfiguration> dockerServer = RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance());
    if (dockerServer == null) {
      throw new IllegalStateException("Docker account " + accountName + " does not exist");
    }
    try {
      URI uri = new URI(dockerServer.getConfiguration().getApiUrl());
      return DockerUtil.getDockerHost(uri);
    }
    catch (URISyntaxException e) {
      throw new IllegalStateException("Failed to parse Docker API URL of the Docker account " + accountName, e);
    }
  }

  /**
   * Translates a local path to the file system of Docker Engine using the path mappings of the configuration.
   * Relative paths are only made system-independent. Unmapped paths starting with a Windows drive are
   * translated on Windows as follows:
   * <pre>
  C:\dir_1\dir_2\file -> /c/dir_1/dir_2/file
  C:\dir_1\file_1 -> /c/dir_1/file_1
  C:\Application Data\PyCharmEDU -> /c/Application Data/PyCharmEDU
   * </pre>
   */
  @NotNull
  public static String toDockerEnginePath(@NotNull DockerCloudConfiguration configuration, @NotNull String path) {
    // Relative paths skip the mappings; only their separators are converted to '/'.
    if (!FileUtil.isAbsolute(path)) {
      // path is relative => it belongs to virtual machine
      return FileUtil.toSystemIndependentName(path);
    }
    List<DockerPathMappingImpl> mappings = configuration.getPathMappings();
    // The first mapping in list order whose local path is a prefix of the path wins. Mappings with
    // a null side are skipped. For example, local C:\proj mapped to /opt/proj turns
    // C:\proj\src\a.py into /opt/proj/src/a.py.
    for (DockerPathMappingImpl mapping : mappings) {
      String localPath = mapping.getLocalPath();
      String dockerEnginePath = mapping.getVirtualMachinePath();
      if (localPath != null && dockerEnginePath != null && FileUtil.startsWith(path, localPath)) {
        String relativePath = FileUtil.getRelativePath(localPath, path, File.separatorChar);
        // A null relative path lets the loop try the next mapping instead of failing.
        if (relativePath != null) {
          return FileUtil.toCanonicalPath(join(dockerEnginePath, FileUtil.normalize(relativePath)), UNIX_PATH_SEPARATOR);
        }
      }
    }
    return mapDefault(path);
  }

  @NotNull
  private static String join(@NotNull String basePath, @NotNull String relativePath) {
    // The '/' is always inserted, even when basePath already ends with one; callers pass the
    // result through toCanonicalPath, which is expected to tidy the separators.
    return basePath + UNIX_PATH_SEPARATOR + relativePath;
  }

  @NotNull
  public static String mapDefault(@NotNull String path) {
    // This applies only on Windows with a drive-prefixed path; other paths are returned unchanged.
    // substring(2) drops the drive and colon, and the lowercased letter becomes a root directory.
    // For example, C:\Users\x becomes "/c" joined with "/Users/x", which canonicalizes to
    // /c/Users/x.
    return SystemInfo.isWindows && OSAgnosticPathUtil.startsWithWindowsDrive(path) ?
           FileUtil.toCanonicalPath(
             join("/" + Character.toLowerCase(path.charAt(0)), FileUtil.normalize(path.substring(2)))) :
           path;
  }
}
