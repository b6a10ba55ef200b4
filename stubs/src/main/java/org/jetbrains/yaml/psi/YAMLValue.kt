// Stands in for the YAML plug-in's value: a scalar, a mapping, a sequence or an alias.
package org.jetbrains.yaml.psi

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl

open class YAMLValue(type: IElementType, range: TextRange, children: List<PsiElement?>) : YAMLPsiElementImpl(type, range, children)
