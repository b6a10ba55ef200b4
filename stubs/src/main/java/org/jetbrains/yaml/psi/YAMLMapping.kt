// Stands in for the YAML plug-in's mapping: its key-value pairs.
package org.jetbrains.yaml.psi

import com.intellij.openapi.util.TextRange
import org.jetbrains.yaml.YAMLElementTypes

class YAMLMapping(range: TextRange, keyValues: List<YAMLKeyValue>) : YAMLValue(YAMLElementTypes.MAPPING, range, keyValues) {
  val keyValues: Collection<YAMLKeyValue> get() = children.filterIsInstance<YAMLKeyValue>()

  fun getKeyValueByKey(keyText: String): YAMLKeyValue? = keyValues.firstOrNull { it.keyText == keyText }
}
