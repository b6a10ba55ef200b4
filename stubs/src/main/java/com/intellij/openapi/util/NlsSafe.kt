// Stand-in for the IDE's @NlsSafe (com.intellij.openapi.util.NlsSafe): marks a text that needs no translation.
package com.intellij.openapi.util

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.TYPE, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.PROPERTY_GETTER)
annotation class NlsSafe
