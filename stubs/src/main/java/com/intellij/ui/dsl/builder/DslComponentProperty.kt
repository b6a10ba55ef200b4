// Stand-in for the UI DSL's component properties (com.intellij.ui.dsl.builder.DslComponentProperty): client-property
// keys a component sets to change how the panel places it.
package com.intellij.ui.dsl.builder

enum class DslComponentProperty { VISUAL_PADDINGS }
