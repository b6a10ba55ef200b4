// Stands in for the YAML plug-in's element generator: YAML PSI made from text.
package org.jetbrains.yaml

import com.intellij.openapi.project.Project
import org.jetbrains.yaml.psi.YAMLFile

class YAMLElementGenerator(private val project: Project) {
  fun createDummyYamlWithText(text: String): YAMLFile = YAMLFile(project, null, text)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): YAMLElementGenerator = project.getService(YAMLElementGenerator::class.java)
  }
}
