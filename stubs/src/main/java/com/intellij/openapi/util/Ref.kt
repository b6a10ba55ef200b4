// Stand-in for the IDE platform's mutable reference.
package com.intellij.openapi.util

class Ref<T>(private var value: T) {
  fun get(): T = value

  fun set(value: T) {
    this.value = value
  }
}
