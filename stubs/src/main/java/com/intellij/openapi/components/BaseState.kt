// Stand-in for the IDE's persistent state base (com.intellij.openapi.components.BaseState): the values a settings
// component keeps.
package com.intellij.openapi.components

abstract class BaseState
