/*
 * Models a compose service's depends_on value, which can be read either as a list of service names
 * or as a map from name to a Description carrying a condition. Jackson picks the constructor
 * matching the JSON shape. mapPresentation remembers that shape so toJsonValue writes back the
 * same form, while equality and hashing look only at items.
 */
package com.intellij.docker.agent.compose.beans.v2

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class DependsOn {
  /** Track serialization type to reuse user's preferable one */
  private val mapPresentation: Boolean
  private val items: Map<String, Description?>

  @JsonCreator
  constructor(list: List<String>) {
    // Names from the list form get null descriptions, so ["db"] equals only another DependsOn
    // whose items map "db" to null.
    this.items = list.associateWith { null }
    this.mapPresentation = false
  }

  @JsonCreator
  constructor(map: Map<String, Description>) {
    this.items = map
    this.mapPresentation = true
  }

  @JsonValue
  fun toJsonValue(): Any {
    return if (mapPresentation) items
    else items.keys.toList()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as DependsOn

    return items == other.items
  }

  override fun hashCode(): Int {
    return items.hashCode()
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  @JsonInclude(JsonInclude.Include.NON_NULL)
  data class Description @JsonCreator constructor(
    @JsonProperty(value = "condition") val condition: String?,
  )
}
