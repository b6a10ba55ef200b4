package com.intellij.docker.composeFile.model

import org.jetbrains.yaml.meta.model.ModelAccess
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * The compose file's meta-model: the schema of the document's `version` (all versions' keys where it
 * has none).
 */
object ComposeFileModel {
  /**
   * A single cache serves every compose file, so opening files of different versions in turn
   * rebuilds the root each time.
   */
  val metaModel: ModelAccess = ComposeFileModelRootMetaCache()

  /** The top-level `version` value, as written. */
  fun extractVersion(document: YAMLDocument): String? =
    ((document.topLevelValue as? YAMLMapping)?.getKeyValueByKey("version")?.value as? YAMLScalar)?.textValue
}
