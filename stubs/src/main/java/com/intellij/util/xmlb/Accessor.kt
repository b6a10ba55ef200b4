// Stand-in for the IDE's serializer Accessor (com.intellij.util.xmlb.Accessor): one property of a bean as the
// serializer sees it.
package com.intellij.util.xmlb

import java.lang.reflect.Type

interface Accessor {
  val name: String

  val genericType: Type
}
