// Stands in for the IDE's completion result set: the items offered, in the order they were added.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import java.util.concurrent.CopyOnWriteArrayList

class CompletionResultSet {
  val elements: MutableList<LookupElement> = CopyOnWriteArrayList()

  fun addElement(element: LookupElement) {
    elements += element
  }
}
