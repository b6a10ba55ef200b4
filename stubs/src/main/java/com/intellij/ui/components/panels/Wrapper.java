// Stand-in for the IDE's Wrapper (com.intellij.ui.components.panels.Wrapper): a panel that holds one component.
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

  /** The component held, or null. */
  public JComponent getContent() {
    return getComponentCount() == 1 ? (JComponent)getComponent(0) : null;
  }

  public void setContent(JComponent wrapped) {
    if (getComponentCount() == 1 && getComponent(0) == wrapped) return;
    removeAll();
    if (wrapped != null) add(wrapped, BorderLayout.CENTER);
    revalidate();
    repaint();
  }

  public boolean isNull() {
    return getComponentCount() == 0;
  }
}
