// Stand-in for the JSON plug-in's value PSI (strings, literals, arrays; objects are JsonObject).
package com.intellij.json.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode

open class JsonValue(node: ASTNode) : ASTWrapperPsiElement(node)
