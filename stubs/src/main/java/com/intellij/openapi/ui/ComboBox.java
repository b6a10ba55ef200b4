// Stand-in for the IDE's ComboBox (com.intellij.openapi.ui.ComboBox): a Swing combo box whose selected item has the
// items' type.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
  public ComboBox() {
    this(new DefaultComboBoxModel<>());
  }

  public ComboBox(ComboBoxModel<E> model) {
    super(model);
  }

  public ComboBox(E[] items) {
    this(new DefaultComboBoxModel<>(items));
  }

  /** Whether the popup is Swing's own list (always, here). */
  public void setSwingPopup(boolean isSwingPopup) {
  }

  @Override
  @SuppressWarnings("unchecked")
  public E getSelectedItem() {
    return (E)super.getSelectedItem();
  }

  public void setMinimumAndPreferredWidth(int width) {
    setMinimumSize(new java.awt.Dimension(width, getMinimumSize().height));
    setPreferredSize(new java.awt.Dimension(width, getPreferredSize().height));
  }
}
