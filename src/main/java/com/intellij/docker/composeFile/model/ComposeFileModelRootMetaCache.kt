/*
 * Hands out one root schema Field for compose documents, guarded by the instance lock and keyed
 * only by the parsed version.
 */
package com.intellij.docker.composeFile.model

import com.intellij.openapi.util.Version
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.ModelAccess
import org.jetbrains.yaml.psi.YAMLDocument

/*
  Caches the root meta field and rebuilds it whenever the compose file version changes.
 */
class ComposeFileModelRootMetaCache internal constructor() : ModelAccess {
  private var myRootMeta: Field? = null
  private var myVersion: Version? = null

  override fun getRoot(document: YAMLDocument): Field = synchronized(this) {
    val newVersion = ComposeFileModel.extractVersion(document)?.let { Version.parseVersion(it) }
    // A missing version counts as null, so unversioned documents share one cached model, and any
    // change of version rebuilds it.
    if (myRootMeta == null || myVersion != newVersion) {
      myVersion = newVersion
      myRootMeta = Field("<root>", dockerComposeModel(newVersion))
        .setRequired()
    }
    return myRootMeta!!
  }
}
