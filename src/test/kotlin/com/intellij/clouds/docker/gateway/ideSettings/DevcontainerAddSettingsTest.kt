package com.intellij.clouds.docker.gateway.ideSettings

import com.intellij.ide.settings.json.JsonSettingsModel
import com.intellij.ide.settings.json.JsonSettingsModel.OptionVariant
import com.intellij.ide.settings.json.JsonSettingsModel.PropertyDescriptor
import com.intellij.ide.settings.json.JsonSettingsModel.PropertyType
import com.intellij.json.JsonLanguage
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFileFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** E7: the IDE's settings inserted into a devcontainer.json. */
class DevcontainerAddSettingsTest {
  private val project = ProjectImpl("add-settings", null)

  private fun addSettings(text: String): String {
    val model = JsonSettingsModel.getInstance().propertyMap
    model["editor.tabSize"] = PropertyDescriptor("editor.tabSize", PropertyType.Integer)
    model["ui.theme"] = PropertyDescriptor("ui.theme", PropertyType.Enum, listOf(OptionVariant("Dark", "Darcula")))
    DevcontainerSettingsCollector.getInstance().apply {
      reset()
      storeValue("editor.tabSize", 4)
      storeValue("ui.theme", "Darcula")
      storeValue("not.a.setting", true)
    }
    val file = PsiFileFactory.getInstance(project).createFileFromText("devcontainer.json", JsonLanguage, text) as JsonFile
    val document = PsiDocumentManager.getInstance(project).getDocument(file)
    addSettingsFromIDE(file, EditorImpl(document))
    return document.text
  }

  @Test
  fun `the missing levels are added after the last property, formatted`() {
    assertEquals("""
      {
        "name": "x",
        "customizations": {
          "jetbrains": {
            "settings": {
              "editor.tabSize": 4,
              "ui.theme": "Dark"
            }
          }
        }
      }
    """.trimIndent(), addSettings("{\n  \"name\": \"x\"\n}"))
    assertEquals("{\n  \"customizations\": {\n    \"jetbrains\": {\n      \"settings\": {\n        \"editor.tabSize\": 4,\n" +
                 "        \"ui.theme\": \"Dark\"\n      }\n    }\n  }\n}", addSettings("{}"))
  }

  @Test
  fun `settings already present are kept and the others go first in the settings object`() {
    assertEquals("{\"customizations\":{\"jetbrains\":{\"settings\":{\n        \"ui.theme\": \"Dark\",\n        \"editor.tabSize\":2}}}}",
                 addSettings("{\"customizations\":{\"jetbrains\":{\"settings\":{\"editor.tabSize\":2}}}}"))
    val complete = "{\"customizations\":{\"jetbrains\":{\"settings\":{\"ui.theme\":\"Light\",\"editor.tabSize\":2}}}}"
    assertEquals(complete, addSettings(complete))
  }
}
