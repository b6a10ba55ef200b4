// Stand-in for the IDE's Column (com.intellij.remoteServer.util.Column): a named table column that reads its value
// from a row's item, and may write it back.
package com.intellij.remoteServer.util;

public abstract class Column<T> {
  private final String myName;

  public Column(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public abstract Object getColumnValue(T item);

  public boolean isCellEditable(T item) {
    return false;
  }

  public void setColumnValue(T item, Object value) {
  }
}
