// Stand-in for the IDE's settings file annotation (com.intellij.openapi.components.Storage).
package com.intellij.openapi.components

@Retention(AnnotationRetention.RUNTIME)
annotation class Storage(val value: String = "", val roamingType: RoamingType = RoamingType.DEFAULT)
