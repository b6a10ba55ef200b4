// Stands in for the IDE's PSI manager: the parsed file of a virtual file, kept until the file is parsed
// again. YAML files (.yml, .yaml) are parsed by the YAML stand-in.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.yaml.psi.YAMLFile
import java.util.concurrent.ConcurrentHashMap

class PsiManager(private val project: Project) {
  private val files = ConcurrentHashMap<VirtualFile, PsiFile>()

  fun findFile(file: VirtualFile): PsiFile? {
    // Null for any file that is not YAML, unlike the IDE.
    if (!file.name.endsWith(".yml") && !file.name.endsWith(".yaml")) return null
    return files.computeIfAbsent(file) { YAMLFile(project, file, file.contentsToString()) }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}
