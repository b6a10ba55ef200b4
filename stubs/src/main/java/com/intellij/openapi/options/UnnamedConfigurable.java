// Stand-in for the IDE's UnnamedConfigurable (com.intellij.openapi.options.UnnamedConfigurable): a settings page's
// component and its apply/reset cycle.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {
  }

  default void disposeUIResources() {
  }
}
