// Stands in for the IDE's marker of an action whose description shows as its tooltip.
package com.intellij.openapi.actionSystem.ex

interface TooltipDescriptionProvider
