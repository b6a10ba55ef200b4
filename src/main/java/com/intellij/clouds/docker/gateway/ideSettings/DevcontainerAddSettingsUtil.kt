package com.intellij.clouds.docker.gateway.ideSettings

import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.configurationStore.saveSettings
import com.intellij.json.JsonElementTypes
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.elementType
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset

private const val settingsProperty = "settings"
private const val jetbrainsProperty = "jetbrains"
private const val customizationsProperty = "customizations"


internal fun addSettingsFromIDE(file: JsonFile, editor: Editor) {
  val project = file.project
  runWithModalProgressBlocking(project, DockerGatewayBundle.message("devcontainer.add.settings.intention.progress.title")) {
    insertSettings(file, editor)
  }
}

private suspend fun insertSettings(file: JsonFile, editor: Editor) {
  val project = file.project
  //  "customizations": {
  //    "jetbrains": {
  //      "settings": {...}
  //    }
  //  }
  val customizations = readAction {
    file.children.filterIsInstance<JsonObject>().firstOrNull()?.findProperty(customizationsProperty)
  } //todo validate that its json object or add warning and skip
  val jetbrains = readAction {
    customizations?.value?.let { it as? JsonObject }?.findProperty(jetbrainsProperty)
  } //todo validate that its json object or add warning and skip
  val settings = readAction {
    jetbrains?.value?.let { it as? JsonObject }?.findProperty(settingsProperty)
  } //todo validate that its json object or add warning and skip

  val settingsContentElement = readAction { settings?.let { (it.value as? JsonObject)?.propertyList?.firstOrNull() } }

  // The deepest existing level wins: settings, then jetbrains, then customizations, then the
  // top-level object. The offset sits just after that object's opening brace, or before the
  // closing brace of the top-level object.
  var insertOffset = if (settings != null) {
    findInsertOffsetInProperty(settings)
  }
  else if (jetbrains != null) {
    findInsertOffsetInProperty(jetbrains)
  }
  else if (customizations != null) {
    findInsertOffsetInProperty(customizations)
  }
  else
    readAction { file.children.filterIsInstance<JsonObject>().firstOrNull()?.lastChild?.startOffset } ?: -1


  var template = createSettingsBlock(settingsContentElement)

  if (template.isEmpty()) {
    return //nothing to do, all settings are already present
  }
  // Wrapping goes inside out, so each missing level encloses the levels below it. A present level
  // adds no wrapper because the offset is already inside it.
  template = encloseIn(settings, template, settingsProperty)
  template = encloseIn(jetbrains, template, jetbrainsProperty)
  template = encloseIn(customizations, template, customizationsProperty)
  template = readAction { withOptionalCommaBefore(file, insertOffset, template) }
  template = readAction { withOptionalCommaAfter(file, insertOffset, template) }

  // A negative offset means no place to insert was found, such as a file without a top-level
  // object; the template is built but nothing is written.
  if (insertOffset < 0)
    return
  // endOffset covers the whole template including any added commas and wrappers, so reformatting
  // spans exactly the inserted text.
  val endOffset = insertOffset + template.length
  edtWriteAction {
    CommandProcessor.getInstance().executeCommand(
      project, Runnable {
        editor.document.insertString(insertOffset, template)
        PsiDocumentManager.getInstance(project).commitDocument(editor.document)
        // The document is committed first so that the PSI reflects the inserted text before
        // reformatting.
        CodeStyleManager.getInstance(project).reformatText(file, insertOffset, endOffset)
      }, DockerGatewayBundle.message("devcontainer.add.settings.command.name"), null)
  }
}


private fun withOptionalCommaBefore(
  file: JsonFile,
  insertOffset: Int,
  template: String,
): String {
  var template1 = template
  // Determine the previous significant element
  val prev = significantLeaf(file, insertOffset - 1, forward = false)

  // Insert comma before if last element before insertion is not a comma or opening brace
  if (prev?.elementType !in listOf(JsonElementTypes.COMMA, JsonElementTypes.L_CURLY)) {
    // After an opening brace or a comma, no separator is needed.
    template1 = "," + template1
  }
  return template1
}

private fun withOptionalCommaAfter(
  file: JsonFile,
  insertOffset: Int,
  template: String,
): String {
  val next = significantLeaf(file, insertOffset, forward = true)
  var template1 = template

  // Insert comma after if the next element is not a comma or closing brace
  if (next?.elementType !in listOf(JsonElementTypes.COMMA, JsonElementTypes.R_CURLY)) {
    template1 = template1 + ","
  }
  return template1
}

/** The token at [offset], or the nearest one before ([forward] false) or after it that is not whitespace or a comment. */
private fun significantLeaf(file: JsonFile, offset: Int, forward: Boolean): PsiElement? {
  var leaf = if (offset >= 0) file.findElementAt(offset) else null
  while (leaf is PsiWhiteSpace || leaf is PsiComment) {
    leaf = if (forward) file.findElementAt(leaf.endOffset) else if (leaf.startOffset > 0) file.findElementAt(leaf.startOffset - 1) else null
  }
  return leaf
}

private fun encloseIn(setting: JsonProperty?, template1: String, name: String): String {
  var template = template1
  // Wrap in "name": { ... } if the property is missing
  if (setting == null) {
    template = "\"" + name + "\":{" + template + "}"
  }
  return template
}

private suspend fun createSettingsBlock(currElement: PsiElement?): String {
  val collectedSettings = mutableMapOf<String, String>()

  val existing = readAction {
    // The first property's parent is the settings object and its parent is the settings property.
    // With no properties there is no element, so no keys count as existing.
    currElement?.parent?.parent?.let { it as? JsonProperty }?.let { collectExisting(it) } ?: emptySet<String>()
  }
  // Settings are saved first so that the collector reads the current values. Unit test mode skips
  // the save.
  forceSettingsUpdate()
  val map = DevcontainerSettingsCollector.getInstance().getStringMap()
  for ((name, value) in map) {
    if (!existing.contains(name)) {
      collectedSettings[name] = value
    }
  }
  // Values are inserted as they are, so each must already be JSON text. An empty result means
  // every key is already present.
  return collectedSettings.map { (key, value) -> "\"$key\":$value" }.joinToString(",\n")
}

private fun collectExisting(
  settingsProperty: JsonProperty,
): Set<String> {
  // If settings exists but is null or not an object, skip collecting existing keys
  return (settingsProperty.value as? JsonObject)?.propertyList?.map { it.name }?.toSet() ?: emptySet()
}

private suspend fun forceSettingsUpdate() {
  if (!ApplicationManager.getApplication().isUnitTestMode) {
    ApplicationManager.getApplication().saveSettings(true)
  }
}

private suspend fun findInsertOffsetInProperty(settings: JsonProperty): Int {
  // firstChild of an object value is its opening brace, so adding 1 lands right after it. A
  // missing or empty value gives -1.
  return readAction { settings.value?.firstChild?.startOffset?.let { it + 1 } } ?: -1
}
