// Stand-in for the IDE's Key (com.intellij.openapi.util.Key): a named, typed key for user data.
package com.intellij.openapi.util

class Key<T> private constructor(private val name: String) {
  override fun toString() = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}
