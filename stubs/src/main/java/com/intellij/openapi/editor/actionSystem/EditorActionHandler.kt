// Stand-in for the IDE platform's editor action handler.
package com.intellij.openapi.editor.actionSystem

abstract class EditorActionHandler
