// Stand-in for the IDE's Ref (com.intellij.openapi.util.Ref): a settable holder of one value.
package com.intellij.openapi.util;

public final class Ref<T> {
  private T myValue;

  public static <T> Ref<T> create() {
    return new Ref<>();
  }

  public T get() {
    return myValue;
  }

  public void set(T value) {
    myValue = value;
  }

  public boolean isNull() {
    return myValue == null;
  }
}
