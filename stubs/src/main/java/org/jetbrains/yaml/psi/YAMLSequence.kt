// Stands in for the YAML plug-in's sequence: its items.
package org.jetbrains.yaml.psi

import com.intellij.openapi.util.TextRange
import org.jetbrains.yaml.YAMLElementTypes

class YAMLSequence(range: TextRange, items: List<YAMLSequenceItem>) : YAMLValue(YAMLElementTypes.SEQUENCE, range, items) {
  val items: List<YAMLSequenceItem> get() = children.filterIsInstance<YAMLSequenceItem>()
}
