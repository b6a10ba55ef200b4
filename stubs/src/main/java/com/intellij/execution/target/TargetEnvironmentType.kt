// Stand-in for the IDE's TargetEnvironmentType (com.intellij.execution.target): a kind of run target, which makes its
// configurations, their settings pages and wizard steps, and the requests that prepare them. The host registers the
// types in EXTENSION_NAME.
package com.intellij.execution.target

import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon

abstract class TargetEnvironmentType<C : TargetEnvironmentConfiguration>(val id: String) {
  abstract val displayName: String
  abstract val icon: Icon
  open val helpTopic: String? get() = null

  abstract fun createSerializer(config: C): PersistentStateComponent<*>
  abstract fun createDefaultConfig(): C
  abstract fun duplicateConfig(config: C): C
  open fun providesNewWizard(project: Project, runtimeType: LanguageRuntimeType<*>?): Boolean = false
  open fun createStepsForNewWizard(project: Project, configToConfigure: C, runtimeType: LanguageRuntimeType<*>?): List<AbstractWizardStepEx>? =
    null
  abstract fun createEnvironmentRequest(project: Project?, config: C): TargetEnvironmentRequest
  abstract fun createConfigurable(project: Project, config: C, defaultLanguage: LanguageRuntimeType<*>?,
                                  parentConfigurable: Configurable?): Configurable

  /** A copy of [config] made through its serializer's state, with the same name. */
  protected fun <T : C> duplicateTargetConfiguration(type: TargetEnvironmentType<T>, config: T): T {
    val copy = type.createDefaultConfig()
    @Suppress("UNCHECKED_CAST")
    (type.createSerializer(copy) as PersistentStateComponent<Any>).loadState(type.createSerializer(config).state!!)
    copy.displayName = config.displayName
    return copy
  }

  companion object {
    /**
     * A plain list the host fills here, where the IDE's is an extension point read from plug-in
     * descriptors.
     */
    @JvmField
    val EXTENSION_NAME: MutableList<TargetEnvironmentType<*>> = CopyOnWriteArrayList()
  }
}

/** The registered type of [config]. */
fun getTargetType(config: TargetEnvironmentConfiguration): TargetEnvironmentType<*> =
  TargetEnvironmentType.EXTENSION_NAME.first { it.id == config.typeId }
