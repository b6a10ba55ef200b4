// Stand-in for the IDE's serializer annotation Transient (com.intellij.util.xmlb.annotations): a value not stored.
package com.intellij.util.xmlb.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD)
annotation class Transient
