package com.intellij.docker.agent.settings

/**
 * A `docker run --gpus` request: "all", a count, or comma-separated `key=value` fields (`driver`,
 * `count`, `device`, `capabilities`), for example `"device=0,1",capabilities=utility`.
 */
interface DockerDeviceRequest {
  val driver: String?

  /** -1 stands for all devices. */
  val count: Int?
  val deviceIds: List<String>?
  val capabilities: List<String>

  /**
   * Returns a request that lists capability, adding it at most once.
   */
  fun withImplicitCapability(capability: String): DockerDeviceRequest

  data class Impl(
    override val driver: String? = null,
    override val count: Int? = null,
    override val deviceIds: List<String>? = null,
    override val capabilities: List<String> = emptyList(),
  ) : DockerDeviceRequest {
    /**
     * The same instance is returned when capability is already listed, so ["gpu"] plus "gpu" stays
     * ["gpu"]; otherwise capability is appended at the end.
     */
    override fun withImplicitCapability(capability: String): DockerDeviceRequest =
      if (capability in capabilities) this else copy(capabilities = capabilities + capability)

    companion object {
      /** Throws [IllegalArgumentException] for an unknown field or a count that is not a number. */
      @JvmStatic
      fun fromString(text: String): Impl {
        val value = text.trim()
        // "all" matches only in lower case, after trimming, so " all " gives count -1.
        if (value == "all") return Impl(count = -1)
        // A bare number is taken as the count; "2" gives count 2, and "-3" gives count -3 with no
        // range check.
        value.toIntOrNull()?.let { return Impl(count = it) }
        var result = Impl()
        // A later field overrides an earlier one, so "count=1,count=2" gives count 2. Empty text
        // yields one empty field, which fails the check below.
        for (field in splitFields(value)) {
          val key = field.substringBefore('=')
          // A field with no '=' gets an empty value and is rejected.
          val fieldValue = field.substringAfter('=', "")
          require(fieldValue.isNotEmpty()) { "Invalid device request field: $field" }
          result = when (key) {
            "driver" -> result.copy(driver = fieldValue)
            "count" -> result.copy(count = if (fieldValue == "all") -1 else fieldValue.toIntOrNull()
                                                                          ?: throw IllegalArgumentException("Invalid count: $fieldValue"))
            "device" -> result.copy(deviceIds = fieldValue.split(','))
            "capabilities" -> result.copy(capabilities = fieldValue.split(','))
            else -> throw IllegalArgumentException("Unknown device request field: $key")
          }
        }
        return result
      }

      /** Splits at commas outside double quotes and drops the quotes. */
      private fun splitFields(text: String): List<String> {
        val fields = mutableListOf(StringBuilder())
        var quoted = false
        for (c in text) {
          when {
            // An unbalanced quote keeps every later comma inside the current field.
            c == '"' -> quoted = !quoted
            c == ',' && !quoted -> fields.add(StringBuilder())
            else -> fields.last().append(c)
          }
        }
        return fields.map { it.toString() }
      }
    }
  }
}
