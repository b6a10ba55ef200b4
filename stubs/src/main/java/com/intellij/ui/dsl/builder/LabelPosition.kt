// Stand-in for the UI DSL's LabelPosition (com.intellij.ui.dsl.builder): where a cell's label goes.
package com.intellij.ui.dsl.builder

enum class LabelPosition { LEFT, TOP }
