// Stands in for the YAML plug-in's model access: the root field of a document's meta-model.
package org.jetbrains.yaml.meta.model

import org.jetbrains.yaml.psi.YAMLDocument

interface ModelAccess {
  fun getRoot(document: YAMLDocument): Field
}
