// Stand-in for the JSON plug-in's file PSI.
package com.intellij.json.psi

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.json.JsonLanguage
import com.intellij.psi.FileViewProvider

class JsonFile(provider: FileViewProvider) : PsiFileBase(provider, JsonLanguage)
