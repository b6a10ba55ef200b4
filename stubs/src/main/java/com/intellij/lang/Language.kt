// Stand-in for the IDE platform's language: a named language that files, element types and parser
// definitions are registered under.
package com.intellij.lang

open class Language(val id: String) {
  open val displayName: String get() = id

  init {
    registered[id] = this
  }

  override fun toString(): String = "Language: $id"

  companion object {
    private val registered = java.util.concurrent.ConcurrentHashMap<String, Language>()

    @JvmField val ANY = Language("")

    @JvmStatic fun findLanguageByID(id: String?): Language? = id?.let { registered[it] }
  }
}
