// Stands in for the YAML plug-in's unquoted scalar (plain, literal or folded).
package org.jetbrains.yaml.psi.impl

import com.intellij.openapi.util.TextRange
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.psi.YAMLScalar

class YAMLPlainTextImpl(range: TextRange, textValue: String) : YAMLScalar(YAMLElementTypes.SCALAR_PLAIN_VALUE, range, textValue)
