// Stand-in for the IDE's @NlsSafe (com.intellij.openapi.util.NlsSafe): marks a text that needs no translation.
package com.intellij.openapi.util

@Retention(AnnotationRetention.SOURCE)
annotation class NlsSafe
