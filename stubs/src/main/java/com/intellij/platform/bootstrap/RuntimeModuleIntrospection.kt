// Stand-in for the IDE's runtime module repository (com.intellij.platform.bootstrap.RuntimeModuleIntrospection):
// an installed IDE names it by the `intellij.platform.runtime.repository.path` property, a properties file
// of `module id = classpath` (entries joined with the path separator, relative to the file's folder).
// Without the property there is no repository (a program run from its build output).
package com.intellij.platform.bootstrap

import com.intellij.platform.runtime.repository.RuntimeModuleId
import java.io.File
import java.nio.file.Path
import java.util.Properties

object RuntimeModuleIntrospection {
  val moduleRepository: RuntimeModuleRepository?
    get() = System.getProperty("intellij.platform.runtime.repository.path")?.let { RuntimeModuleRepository(Path.of(it)) }

  class RuntimeModuleRepository(private val file: Path) {
    fun getModule(id: RuntimeModuleId): RuntimeModule {
      val properties = Properties().apply { file.toFile().reader().use { load(it) } }
      val classpath = properties.getProperty(id.stringId) ?: throw IllegalArgumentException("Module '${id.stringId}' is not found")
      return RuntimeModule(classpath.split(File.pathSeparator).filter { it.isNotBlank() }.map { file.resolveSibling(it).normalize() })
    }
  }

  class RuntimeModule(val moduleClasspath: List<Path>)
}
