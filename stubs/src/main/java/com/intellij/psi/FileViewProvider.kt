// Stand-in for the IDE platform's view provider: the text of a file, its name and its language,
// from which the file's PSI is built. A committed document puts its text here (PsiDocumentManager).
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.project.Project

open class FileViewProvider(val project: Project, val fileName: String, open var contents: CharSequence, val baseLanguage: Language)
