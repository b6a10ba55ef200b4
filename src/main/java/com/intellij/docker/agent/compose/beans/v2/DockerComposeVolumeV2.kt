package com.intellij.docker.agent.compose.beans.v2

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** A top-level named volume of a compose file; `external` ones are not created by compose. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DockerComposeVolumeV2(var external: Boolean? = null)
