// Stands in for the YAML plug-in's sequence item: the dash and the item's value.
package org.jetbrains.yaml.psi

import com.intellij.openapi.util.TextRange
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl

class YAMLSequenceItem(range: TextRange, val value: YAMLValue?) : YAMLPsiElementImpl(YAMLElementTypes.SEQUENCE_ITEM, range, listOf(value))
