// Stands in for the YAML plug-in's completion context: where value lookups are added.
package org.jetbrains.yaml.meta.model

import com.intellij.codeInsight.completion.CompletionResultSet

interface CompletionContext {
  val completionResultSet: CompletionResultSet
}
