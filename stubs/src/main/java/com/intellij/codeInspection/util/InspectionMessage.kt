// Stand-in for the IDE platform's marker of an inspection message string.
package com.intellij.codeInspection.util

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.TYPE)
annotation class InspectionMessage
