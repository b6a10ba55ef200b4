// Stands in for the YAML plug-in's single- or double-quoted scalar.
package org.jetbrains.yaml.psi.impl

import com.intellij.openapi.util.TextRange
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.psi.YAMLQuotedText

class YAMLQuotedTextImpl(range: TextRange, textValue: String) : YAMLQuotedText(YAMLElementTypes.SCALAR_QUOTED_STRING, range, textValue)
