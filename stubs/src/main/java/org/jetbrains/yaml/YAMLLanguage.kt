// Stands in for the YAML plug-in's language.
package org.jetbrains.yaml

import com.intellij.lang.Language

object YAMLLanguage : Language("yaml")
