/*
 * Builds the YAML meta-model for Docker Compose files through a nested DSL. Each builder gathers
 * Fields into its features list while a setup lambda runs. Nested blocks create child builders
 * that carry the dotted full name, the version and an optional marker. build() then turns the
 * gathered features into a YamlMetaClass. Full names also serve as keys for per-field Compose
 * documentation.
 */
package com.intellij.docker.composeFile.dsl

import com.intellij.docker.agent.documentation.DockerDocumentationElement
import com.intellij.docker.agent.documentation.DockerDocumentationProvider
import com.intellij.docker.composeFile.model.ByteValueType
import com.intellij.openapi.util.Version
import org.jetbrains.annotations.NonNls
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnyOfType
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlDictionaryClass
import org.jetbrains.yaml.meta.model.YamlEnumType
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlNumberType
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.meta.model.YamlUnstructuredClass

@YamlModelDsl
internal class YamlModelBuilder(
  private val fullParentTypeName: String?,
  @NonNls val typeName: String,
  val version: Version?,
  private val marker: Class<out Markers>? = null
) {

  private class InvokeMetaType(name: String) : YamlMetaClass(name)

  class FieldWithDescription(fullName: String, name: String, mainType: YamlMetaType) : Field(name, mainType) {
    /**
     * Drops placeholder segments for the lookup key, e.g. "services.<name>.build" splits on ":"
     * and "." and becomes "services.build".
     */
    private val helpId = fullName.normalizeToHelpId();
    val description: DockerDocumentationElement? = DockerDocumentationProvider.getDockerComposeDocumentation()[helpId]
    private fun String.normalizeToHelpId(): String = this.split(":", ".").filterNot { it.startsWith("<") && it.endsWith(">")  }.joinToString(".")
  }

  @JvmField
  val features = mutableListOf<Field>()

  /**
   * The producer receives the field name, which suits the dictionary factories that need one.
   */
  inline infix fun String.with(producer: (String) -> YamlMetaType): Field = this.invoke(producer(this))

  fun field(field: Field) {
    features += field
  }

  inline fun String.metaClass(marker: Class<out Markers>? = null, setup: YamlModelBuilder.() -> Unit): YamlMetaClass {
    return YamlModelBuilder(computeFullName(), this, version, marker).apply(setup).build()
  }

  inline fun fromVersions(vararg versions: Version, block: YamlModelBuilder.() -> Unit) {
    if (version != null) {
      // A listed version accepts only versions in its own major line at or above it, e.g. 2.1
      // accepts 2.1 and 2.5 but not 2.0 or 3.0.
      val supported = versions.any { version >= it && version < Version(it.major + 1, 0) }
      if (supported) {
        block()
      }
    } else {
      block()
    }
  }

  /**
   * Registers this type as a field named after the builder's own typeName.
   */
  fun YamlMetaType.asFeature(): Field = typeName(this)

  operator fun String.invoke(vararg types: YamlMetaType): Field {
    // This path builds a plain Field, so it gets no documentation lookup.
    if (types.isEmpty()) {
      // No types given: the field gets an empty meta class
      return Field(this, InvokeMetaType(this)).also { features += it }
    }

    // Several types collapse into one anyOf type named after the field.
    val type: YamlMetaType = if (types.size == 1) {
      types.single()
    }
    else {
      YamlAnyOfType.anyOf(this@invoke, *types)
    }
    return FieldWithDescription(computeFullName(), this, type).also { features += it }
  }

  operator fun Regex.invoke(name: String, type: YamlMetaType): Field {
    // The features list receives the Field returned by withNamePattern with this regex's pattern.
    return Field(name, type).also { features += it.withNamePattern(this.toPattern()) }
  }

  inline fun String.withTypes(setup: YamlModelTypeListBuilder.() -> Unit): Field {
    // Delegates to invoke, so one collected type stays single, several become anyOf and none gives
    // the empty class.
    return invoke(*YamlModelTypeListBuilder().apply(setup).build().toTypedArray())
  }

  fun String.withEnum(vararg literal: String): Field {
    return invoke(YamlEnumType(this).withLiterals(*literal))
  }

  inline operator fun String.invoke(marker: Class<out Markers>? = null, setup: YamlModelBuilder.() -> Unit): Field {
    // Computed once and used both as the child builder's parent prefix and as the documentation
    // key.
    val fullName = computeFullName()
    val clazz = YamlModelBuilder(fullName, this, version, marker).apply(setup).build()
    return FieldWithDescription(fullName, this, clazz).also {
      features += it
    }
  }

  companion object {
    /**
     * Lambdas call the platform getters on every use; the Boolean is passed straight to
     * getInstance.
     */
    val STRING_TYPE: () -> YamlStringType = { YamlStringType.getInstance() }
    val BOOLEAN_TYPE: () -> YamlBooleanType = { YamlBooleanType.getSharedInstance() }
    val INTEGER_TYPE: (Boolean) -> YamlIntegerType = { YamlIntegerType.getInstance(it) }
    val NUMBER_TYPE: (Boolean) -> YamlNumberType = { YamlNumberType.getInstance(it) }
    val BYTE_TYPE: () -> ByteValueType = { ByteValueType.getInstance() }
    val DICTIONARY_WITH_ALLOWED_EMPTY_VALUE_TYPE = { name: String -> YamlDictionaryClass(name, true) }
    val DICTIONARY_TYPE = { name: String -> YamlDictionaryClass(name, false) }
    val UNSTRUCTURED_TYPE: () -> YamlMetaClass = { YamlUnstructuredClass.getInstance() }
  }

  /**
   * With parent "services" and name "web" the result is "services.web"; with no parent the name is
   * unchanged.
   */
  fun String.computeFullName(): String {
    return if (fullParentTypeName == null) {
      this
    } else {
      "$fullParentTypeName.$this"
    }
  }

  fun build(): YamlMetaClass {
    // Only these two markers yield a subclass implementing the marker interface, so callers can
    // test it with "is"; null or any other marker gives the plain class.
    return when (marker) {
      Markers.TopLevelServicesGroup::class.java -> {
        object : MyYamlMetaClass(), Markers.TopLevelServicesGroup {}
      }
      Markers.SingleComposeService::class.java -> {
        object : MyYamlMetaClass(), Markers.SingleComposeService {}
      }
      else -> {
        MyYamlMetaClass()
      }
    }
  }

  private open inner class MyYamlMetaClass : YamlMetaClass(typeName) {
    init {
      // Copies features once at construction, so fields added after build() are not included.
      features.forEach { addFeature(it) }
    }
  }
}
