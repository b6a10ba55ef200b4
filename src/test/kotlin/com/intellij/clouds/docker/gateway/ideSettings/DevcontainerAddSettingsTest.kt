/*
 * Checks the exact text addHostSettings returns for a devcontainer.json. The expected output shows
 * editor.tabSize 4 and ui.theme Dark as the host's settings. Whole strings are compared, so
 * indentation, comma placement and key order all count.
 */
package com.intellij.clouds.docker.gateway.ideSettings

import com.intellij.docker.example.addHostSettings
import com.intellij.openapi.project.impl.ProjectImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The IDE's settings inserted into a devcontainer.json. */
class DevcontainerAddSettingsTest {
  private val project = ProjectImpl("add-settings", null)

  /** [text] with the host's settings of [addHostSettings] added to an unknown one, which is left out. */
  private fun addSettings(text: String): String {
    DevcontainerSettingsCollector.getInstance().apply {
      reset()
      storeValue("not.a.setting", true)
    }
    return addHostSettings(project, "devcontainer.json", text)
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
    // With no property to follow, the new customizations member opens the object directly, with no
    // comma before it.
    assertEquals("{\n  \"customizations\": {\n    \"jetbrains\": {\n      \"settings\": {\n        \"editor.tabSize\": 4,\n" +
                 "        \"ui.theme\": \"Dark\"\n      }\n    }\n  }\n}", addSettings("{}"))
  }

  @Test
  fun `settings already present are kept and the others go first in the settings object`() {
    // Only ui.theme is missing, so it goes first in settings on its own indented line, and the
    // compact text around it stays as it was.
    assertEquals("{\"customizations\":{\"jetbrains\":{\"settings\":{\n        \"ui.theme\": \"Dark\",\n        \"editor.tabSize\":2}}}}",
                 addSettings("{\"customizations\":{\"jetbrains\":{\"settings\":{\"editor.tabSize\":2}}}}"))
    val complete = "{\"customizations\":{\"jetbrains\":{\"settings\":{\"ui.theme\":\"Light\",\"editor.tabSize\":2}}}}"
    // When every key already exists, even with another value (Light here, Dark on the host), the
    // text comes back unchanged.
    assertEquals(complete, addSettings(complete))
  }
}
