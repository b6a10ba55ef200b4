// Stand-in for the IDE's settings roaming kinds (com.intellij.openapi.components.RoamingType).
package com.intellij.openapi.components

enum class RoamingType { DEFAULT, LOCAL, DISABLED }
