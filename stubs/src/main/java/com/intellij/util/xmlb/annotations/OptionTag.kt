// Stand-in for the IDE's serializer annotation OptionTag (com.intellij.util.xmlb.annotations): the name a value is
// stored under.
package com.intellij.util.xmlb.annotations

@Retention(AnnotationRetention.RUNTIME)
annotation class OptionTag(val value: String = "")
