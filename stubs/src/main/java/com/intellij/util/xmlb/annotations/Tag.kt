// Stand-in for the IDE's serializer annotation Tag (com.intellij.util.xmlb.annotations): the tag a bean is stored as.
package com.intellij.util.xmlb.annotations

@Retention(AnnotationRetention.RUNTIME)
annotation class Tag(val value: String = "")
