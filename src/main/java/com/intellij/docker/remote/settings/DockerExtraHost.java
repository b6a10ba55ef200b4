/*
 * A mutable hostname and IP pair with value equality: two entries are equal when both fields
 * match, nulls included, and equal entries hash alike.
 */
package com.intellij.docker.remote.settings;

import java.util.Objects;

/**
 * A host name the container resolves to an IP address (docker run --add-host).
 */
public class DockerExtraHost {
  private String myHostname;
  private String myIP;

  public DockerExtraHost() {
  }

  /**
   * Copies both fields from other; changing one object afterwards leaves the other unchanged.
   */
  public DockerExtraHost(DockerExtraHost other) {
    myHostname = other.myHostname;
    myIP = other.myIP;
  }

  public String getHostname() {
    return myHostname;
  }

  public void setHostname(String hostname) {
    myHostname = hostname;
  }

  public String getIP() {
    return myIP;
  }

  public void setIP(String ip) {
    myIP = ip;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerExtraHost other && Objects.equals(myHostname, other.myHostname) && Objects.equals(myIP, other.myIP);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myHostname, myIP);
  }
}
