// Stand-in for the IDE platform's PSI file factory: makes a file's PSI from a text, through the
// language's registered parser definition.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.lang.LanguageParserDefinitions
import com.intellij.openapi.project.Project

class PsiFileFactory private constructor(private val project: Project) {
  fun createFileFromText(name: String, language: Language, text: CharSequence): PsiFile {
    val definition = LanguageParserDefinitions.INSTANCE.forLanguage(language)
                     ?: error("No parser definition registered for $language")
    return definition.createFile(FileViewProvider(project, name, text, language))
  }

  companion object {
    /**
     * A new factory every call; the IDE keeps one per project.
     */
    @JvmStatic fun getInstance(project: Project): PsiFileFactory = PsiFileFactory(project)
  }
}
