// Stand-in for the IDE's CustomToolLanguageRuntimeType (com.intellij.execution.target): the runtime type of a
// custom tool run on a target.
package com.intellij.execution.target

abstract class CustomToolLanguageRuntimeType<C : LanguageRuntimeConfiguration>(id: String) : LanguageRuntimeType<C>(id)
