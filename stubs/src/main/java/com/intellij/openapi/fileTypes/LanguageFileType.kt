// Stand-in for the IDE platform's file type of a language.
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language

abstract class LanguageFileType(val language: Language) : FileType
