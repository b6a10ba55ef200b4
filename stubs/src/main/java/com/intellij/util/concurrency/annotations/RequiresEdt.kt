// Stand-in for the IDE's threading annotation (com.intellij.util.concurrency.annotations.RequiresEdt): documents that
// the code runs on the Swing event thread.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
annotation class RequiresEdt
