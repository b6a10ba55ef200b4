/*
 * Parses and formats Docker image references of the form domain/namespace/repository:tag@digest.
 * The setters store the "latest" tag and the Docker Hub domain aliases as null, so formatted
 * output leaves them out. `fromString` splits the input on slashes, takes the digest and then the
 * tag off the last segment, and decides whether the first segment is a registry domain.
 * `matchesRepoTag` and `isOwnedBy` add back or strip those implicit defaults so that differently
 * spelled references to the same image compare equal.
 */
package com.intellij.docker.agent;

import com.intellij.docker.agent.impl.DockerRepoTagsKt;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRepoTag implements Cloneable {
  @NonNls public static final String DEFAULT_TAG = "latest";
  @NonNls private static final String LEGACY_DOCKER_HUB_ADDRESS = "registry.hub.docker.com";
  @NonNls private static final String LEGACY_DEFAULT_DOMAIN = "index.docker.io";
  @NonNls private static final String DEFAULT_DOMAIN = "docker.io";
  @NonNls private static final String OFFICIAL_REPO_NAME = "library";
  @NonNls private static final String REPOSITORY_PARTS_SEPARATOR = "/";
  @NonNls private static final String TAG_SEPARATOR = ":";
  @NonNls private static final String DIGEST_SEPARATOR = "@";

  private String myDomain;
  private String myNamespace;
  private String myRepository;
  private String myTag;
  private String myDigest;
  private String myPlatform;

  /**
   * Create docker repo tag from string
   *
   * @param repoTag input string to parse
   * @return DockerRepoTag
   */
  @NotNull
  public static DockerRepoTag fromString(@NotNull String repoTag) {
    // Runs of slashes count as one separator; an input made only of slashes yields no parts.
    var parts = repoTag.split("/+");
    if (parts.length == 0) {
      throw new IllegalStateException("Invalid repoTag: %s : empty parts".formatted(repoTag));
    }

    var result = new DockerRepoTag();

    // The digest is removed before the tag because a digest contains ":" itself, e.g.
    // "nginx:1.25@sha256:abc" gives digest "sha256:abc" and leaves "nginx:1.25".
    var digest = substringAfterLast(parts[parts.length - 1], DIGEST_SEPARATOR);
    var withoutDigest = substringBeforeLast(parts[parts.length - 1], DIGEST_SEPARATOR);

    result.setDigest(digest);

    // With no ":" the tag is null, so `getTagNotNull` reports "latest"; only the last segment is
    // searched, so a port in a leading domain segment is not mistaken for a tag.
    var tag = substringAfterLast(withoutDigest, TAG_SEPARATOR);

    result.setTag(tag);

    parts[parts.length - 1] = substringBeforeLast(withoutDigest, TAG_SEPARATOR);

    switch (parts.length) {
      case 0 -> throw new InternalError("Invalid repoTag: %s : empty parts".formatted(repoTag));
      case 1 -> result.setRepository(parts[parts.length - 1]);
      default -> {
        int index;
        // Traces: "myreg:5000/team/app" gives domain "myreg:5000", namespace "team", repository
        // "app"; "a/b/c" gives namespace "a", repository "b/c"; "gcr.io/app" puts "app" in the
        // namespace and leaves the repository empty.
        if (isDomain(parts[0])) {
          result.setDomain(parts[0]);
          index = 1;
        }
        else {
          result.setDomain(null);
          index = 0;
        }
        result.setNamespace(parts[index]);
        result.setRepository(Arrays.stream(parts).skip(index + 1).collect(Collectors.joining("/")));
      }
    }
    return result;
  }

  public void setRepository(@NotNull String repository) {myRepository = repository;}

  @Override
  public DockerRepoTag clone() {
    try {
      return (DockerRepoTag)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

  @Nullable
  public String getDomain() {
    return myDomain;
  }

  @Nullable
  public String getNamespace() {
    return myNamespace;
  }

  public void setNamespace(String namespace) {
    myNamespace = namespace;
  }

  @NotNull
  public String getSimpleRepositoryName() {
    return myRepository;
  }

  @NotNull
  public String getTagNotNull() {
    return Optional.ofNullable(myTag).orElse(DEFAULT_TAG);
  }

  public boolean hasCustomTag() {
    return myTag != null;
  }

  public void setTag(String tag) {
    // An explicit "latest" is stored as null, so `hasCustomTag` is false for both "nginx" and
    // "nginx:latest".
    myTag = nullifyDefaultTag(tag);
  }

  public void setDigest(@Nullable String digest) {myDigest = digest;}

  @Nullable
  public String getDigest() {
    return myDigest;
  }

  public void setDomain(String domain) {
    // Docker Hub aliases and null all become null, e.g. "docker.io/library/nginx" is formatted
    // back as "library/nginx".
    myDomain = nullifyDefaultDomain(domain);
  }

  @Nullable
  public String getPlatform() {
    return myPlatform;
  }

  public void setPlatform(String platform) {
    myPlatform = platform;
  }

  @NotNull
  public String getQualifiedRepository() {
    var parts = new LinkedList<String>();
    // Null or blank components are skipped, so no empty segment or doubled slash appears in the
    // joined name.
    if (!isEmptyOrSpaces(myDomain)) parts.add(myDomain);
    if (!isEmptyOrSpaces(myNamespace)) parts.add(myNamespace);
    if (!isEmptyOrSpaces(myRepository)) parts.add(myRepository);
    return String.join(REPOSITORY_PARTS_SEPARATOR, parts);
  }

  @NotNull
  public String getFullyQualifiedReference() {
    return getFullyQualifiedReference(false);
  }

  @NotNull
  public String getFullyQualifiedReference(boolean expandDefaultTag) {
    var result = new StringBuilder(getQualifiedRepository());
    // Passing true makes an unset tag appear as ":latest"; otherwise the default tag is omitted.
    if (hasCustomTag() || expandDefaultTag) {
      // the tag goes before the digest: "repo:tag@sha"
      result.append(TAG_SEPARATOR).append(getTagNotNull());
    }
    if (myDigest != null) {
      result.append(DIGEST_SEPARATOR).append(myDigest);
    }
    return result.toString();
  }

  /**
   * @return a DockerAgentRepositoryConfig based on this DockerRepoTag.<br/>
   * Note: {@link DockerAgentRepositoryConfig#getAuthConfig} always returns null for this instance.<br/>
   * Note: {@link DockerAgentRepositoryConfig#getTag} is always not-null.<br/>
   */
  public DockerAgentRepositoryConfig toAgentRepositoryConfig() {
    // Each method reads the enclosing instance on every call, so later setter calls on this tag
    // are visible through the returned config.
    return new DockerAgentRepositoryConfig() {
      @Nullable
      @Override
      public DockerAuthConfig getAuthConfig() {
        return null;
      }

      @NotNull
      @Override
      public String getQualifiedRepository() {
        return DockerRepoTag.this.getQualifiedRepository();
      }

      @NotNull
      @Override
      public String getTag() {
        return DockerRepoTag.this.getTagNotNull();
      }

      @Nullable
      @Override
      public String getPlatform() {
        return DockerRepoTag.this.getPlatform();
      }

      @Nullable
      @Override
      public String getDigest() {
        return DockerRepoTag.this.getDigest();
      }
    };
  }

  /**
   * For a tag parsed from "nginx" this accepts "nginx", "nginx:latest" and
   * "docker.io/library/nginx:latest", but not "docker.io/library/nginx", because the domain form
   * is only tried with the tag spelled out.
   */
  public boolean matchesRepoTag(@NotNull String thatFqn) {
    var thisFqn = getFullyQualifiedReference();
    if (thatFqn.equals(thisFqn)) return true;

    var thisFqnImplicit = myTag == null ? thisFqn + ":" + DEFAULT_TAG : thisFqn;
    if (myTag == null && thatFqn.equals(thisFqnImplicit)) return true;

    if (myDomain == null) {
      // "library" is inserted only when there is no namespace, so "team/app" matches
      // "docker.io/team/app:latest".
      var thisFqnImplicit2 = myNamespace == null ? OFFICIAL_REPO_NAME + "/" + thisFqnImplicit : thisFqnImplicit;
      if (thatFqn.equals(DEFAULT_DOMAIN + "/" + thisFqnImplicit2)) return true;
    }

    return false;
  }

  public boolean matchesOneOfRepoTags(String @Nullable [] thatFqns) {
    // Null entries are skipped, and a null or empty array never matches.
    return thatFqns != null && thatFqns.length > 0
           && Arrays.stream(thatFqns).filter(Objects::nonNull).anyMatch(this::matchesRepoTag);
  }

  public boolean isOwnedBy(@Nullable String registryAddress, @Nullable String registryUsername) {
    // Both sides are normalized before comparison, so "nginx" is owned by (null, null) and by
    // ("docker.io", "library"), and "alice/app" is owned by ("index.docker.io", "alice").
    return Objects.equals(nullifyDefaultDomain(myDomain), nullifyDefaultDomain(registryAddress)) &&
           Objects.equals(nullifyDefaultNamespace(myDomain, myNamespace), nullifyDefaultNamespace(registryAddress, registryUsername));
  }

  public boolean isValidReferenceFormat() {
    // The reference counts as valid when converting it with `toValidDockerRepoTag` leaves its
    // fully qualified form unchanged.
    var inputObj = DockerRepoTagsKt.toValidDockerRepoTag(this);
    return getFullyQualifiedReference().equals(inputObj.getFullyQualifiedReference());
  }

  @Override
  public String toString() {
    return "DockerRepoTag:" + getFullyQualifiedReference();
  }

  private static String nullifyDefaultDomain(@Nullable String domain) {return isDefaultDomain(domain) ? null : domain;}

  private static String nullifyDefaultNamespace(@Nullable String domain, @Nullable String namespace) {
    return isDefaultDomain(domain) && OFFICIAL_REPO_NAME.equals(namespace) ? null : namespace;
  }

  private static String nullifyDefaultTag(@Nullable String tag) {return DEFAULT_TAG.equals(tag) ? null : tag;}

  private static boolean isDefaultDomain(@Nullable String domain) {
    // A null domain counts as Docker Hub, so a reference with no domain is treated as hosted
    // there.
    return domain == null || DEFAULT_DOMAIN.equals(domain) ||
           LEGACY_DEFAULT_DOMAIN.equals(domain) ||
           LEGACY_DOCKER_HUB_ADDRESS.equals(domain);
  }

  private static boolean isEmptyOrSpaces(@Nullable String text) {
    return text == null || text.isEmpty() || text.trim().isEmpty();
  }

  private static String substringBeforeLast(@NotNull String text, @NotNull String substring) {
    var pos = text.lastIndexOf(substring);
    return pos < 0 ? text : text.substring(0, pos);
  }

  private static String substringAfterLast(@NotNull String text, @NotNull String substring) {
    var pos = text.lastIndexOf(substring);
    // Returns null rather than an empty string when the separator is absent; this lets
    // `fromString` tell "no digest" or "no tag" apart from an empty one.
    return pos < 0 ? null : text.substring(pos + substring.length());
  }

  private static boolean isDomain(@NotNull String part) {
    // A first segment counts as a registry host only when it is "localhost" or contains "." or
    // ":"; any other first segment is treated as a namespace.
    return "localhost".equals(part) || part.contains(".") || part.contains(":");
  }
}
