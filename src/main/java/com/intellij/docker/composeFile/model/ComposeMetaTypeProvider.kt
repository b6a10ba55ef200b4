package com.intellij.docker.composeFile.model

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider

/**
 * The field and type of a key or value of a compose file, from the compose meta-model.
 */
@Service(Service.Level.APP)
class ComposeMetaTypeProvider : YamlMetaTypeProvider(ComposeFileModel.metaModel) {
  companion object {
    /**
     * One instance for the whole application, so every project shares the same model cache.
     */
    @JvmStatic
    fun getInstance(): ComposeMetaTypeProvider = ApplicationManager.getApplication().getService(ComposeMetaTypeProvider::class.java)
  }
}
