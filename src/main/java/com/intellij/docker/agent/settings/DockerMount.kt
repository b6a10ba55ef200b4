package com.intellij.docker.agent.settings

import com.fasterxml.jackson.annotation.JsonCreator

/**
 * A mount of a container, read from an object ({"source": …, "target": …, "type": …}) or from the
 * `--mount` string form ("source=/a,target=/b,type=bind,readonly").
 */
data class DockerMount @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
  val source: String? = null,
  val target: String? = null,
  val type: String? = null,
  val readonly: Boolean = false,
  val external: Boolean? = null,
  val workspace: Boolean = false,
  val bindPropagation: String? = null,
) {
  /**
   * Jackson picks this constructor when the JSON value is a plain string, so both forms fill the
   * same fields.
   */
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  constructor(spec: String) : this(parse(spec))

  /**
   * Aliases are tried in order: "source" before "src", and "target" before "destination" before
   * "dst". workspace is never read from the string form and stays false.
   */
  private constructor(values: Map<String, String?>) : this(
    source = values["source"] ?: values["src"],
    target = values["target"] ?: values["destination"] ?: values["dst"],
    type = values["type"],
    // A bare "readonly"/"ro" key means true, as in `docker run --mount`.
    readonly = (values["readonly"] ?: values["ro"])?.let { it.isEmpty() || it.toBoolean() } ?: false,
    external = values["external"]?.let { it.isEmpty() || it.toBoolean() },
    bindPropagation = values["bind-propagation"],
  )

  private companion object {
    // Keys are case-insensitive; keys this class does not know (consistency, …) are dropped.
    fun parse(spec: String): Map<String, String?> = spec.split(',').filter { it.isNotBlank() }.associate {
      // A key without '=' maps to "", e.g. "readonly" -> ("readonly", ""). When a key is repeated,
      // its last value wins.
      it.substringBefore('=').trim().lowercase() to (if (it.contains('=')) it.substringAfter('=').trim() else "")
    }
  }
}
