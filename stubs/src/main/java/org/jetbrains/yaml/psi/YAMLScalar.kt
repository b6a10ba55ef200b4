// Stands in for the YAML plug-in's scalar: its text value is the value with quotes and escapes resolved.
package org.jetbrains.yaml.psi

import com.intellij.openapi.util.TextRange
import com.intellij.psi.tree.IElementType

abstract class YAMLScalar(type: IElementType, range: TextRange, val textValue: String) : YAMLValue(type, range, emptyList())
