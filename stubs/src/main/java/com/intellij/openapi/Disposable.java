// Stands in for the IDE's disposable: something that releases what it holds.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
