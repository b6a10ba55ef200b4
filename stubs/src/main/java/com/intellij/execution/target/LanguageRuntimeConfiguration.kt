// Stand-in for the IDE's LanguageRuntimeConfiguration (com.intellij.execution.target): the settings of a language
// runtime (an SDK) on a target, of the type named by [typeId].
package com.intellij.execution.target

abstract class LanguageRuntimeConfiguration(val typeId: String)

/** The registered runtime type of this configuration, if any. */
val LanguageRuntimeConfiguration.runtimeType: LanguageRuntimeType<LanguageRuntimeConfiguration>?
  @Suppress("UNCHECKED_CAST")
  get() = LanguageRuntimeType.EXTENSION_NAME.firstOrNull { it.id == typeId } as LanguageRuntimeType<LanguageRuntimeConfiguration>?
