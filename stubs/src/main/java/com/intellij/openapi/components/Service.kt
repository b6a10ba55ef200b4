// Stand-in for the IDE's @Service annotation (com.intellij.openapi.components.Service): marks a class that the
// services registry creates on first use.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level = []) {
  enum class Level { APP, PROJECT }
}
