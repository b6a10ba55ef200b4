// Stand-in for the IDE's Wrapper (com.intellij.ui.components.panels.Wrapper): a panel that holds one component.
// Java, so that Kotlin callers see its content as a property.
package com.intellij.ui.components.panels;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class Wrapper extends JPanel {
  public Wrapper() {
    super(new BorderLayout());
  }

  public Wrapper(JComponent wrapped) {
    this();
    setContent(wrapped);
  }

  public void setContent(JComponent wrapped) {
    if (getComponentCount() == 1 && getComponent(0) == wrapped) return;
    removeAll();
    if (wrapped != null) add(wrapped, BorderLayout.CENTER);
    revalidate();
    repaint();
  }

  public JComponent getContent() {
    return getComponentCount() == 1 ? (JComponent)getComponent(0) : null;
  }

  public boolean isNull() {
    return getComponentCount() == 0;
  }
}
