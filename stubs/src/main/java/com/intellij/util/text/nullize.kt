// Stand-in for the IDE's String.nullize (com.intellij.util.text): null for an empty (or, on request, blank) text.
package com.intellij.util.text

fun String?.nullize(nullizeSpaces: Boolean = false): String? =
  if (this == null || isEmpty() || (nullizeSpaces && isBlank())) null else this
