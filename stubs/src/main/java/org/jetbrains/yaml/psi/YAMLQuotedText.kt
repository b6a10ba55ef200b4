// Stands in for the YAML plug-in's quoted scalar.
package org.jetbrains.yaml.psi

import com.intellij.openapi.util.TextRange
import com.intellij.psi.tree.IElementType

abstract class YAMLQuotedText(type: IElementType, range: TextRange, textValue: String) : YAMLScalar(type, range, textValue)
