package com.intellij.docker.composeFile

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * What a value in a compose file may name: the keys of one top-level section of the element's document.
 */
enum class ComposeFileReferenceResolver(private val topLevelKey: String) {
  SERVICES("services"),
  SECRETS("secrets");

  fun createValueLookups(element: PsiElement): List<LookupElement> {
    // Walks up the parents to the enclosing YAML document; an element outside one gets no lookups.
    val document = generateSequence(element) { it.parent }.firstOrNull { it is YAMLDocument } as? YAMLDocument ?: return emptyList()
    // A missing section, or one that is not a mapping such as a list, also gives no lookups.
    val section = (document.topLevelValue as? YAMLMapping)?.getKeyValueByKey(topLevelKey)?.value as? YAMLMapping ?: return emptyList()
    return section.keyValues.map { LookupElementBuilder.create(it.keyText) }
  }
}
