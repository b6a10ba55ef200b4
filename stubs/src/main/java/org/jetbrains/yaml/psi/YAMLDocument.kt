// Stands in for the YAML plug-in's document: one document of a YAML stream and its top-level value.
package org.jetbrains.yaml.psi

import com.intellij.openapi.util.TextRange
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl

class YAMLDocument(range: TextRange, val topLevelValue: YAMLValue?) : YAMLPsiElementImpl(YAMLElementTypes.DOCUMENT, range, listOf(topLevelValue))
