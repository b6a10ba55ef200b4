// Stand-in for the IDE's Disposable (com.intellij.openapi.Disposable): something that frees what it holds once.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
