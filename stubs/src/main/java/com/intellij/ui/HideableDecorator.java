// Stand-in for the IDE's HideableDecorator (com.intellij.ui.HideableDecorator): a titled section of a panel whose
// content the user shows or hides by clicking the title.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class HideableDecorator {
  private final JPanel myPanel;
  private final String myTitle;
  private final JButton myTitleButton = new JButton();
  private JComponent myContent;
  private boolean myOn;

  /**
   * The adjustWindow argument is ignored here: toggling only revalidates the panel, while the
   * platform's decorator can also resize the window when asked.
   */
  public HideableDecorator(JPanel panel, String title, boolean adjustWindow) {
    myPanel = panel;
    myTitle = title;
    myTitleButton.setBorderPainted(false);
    myTitleButton.setContentAreaFilled(false);
    myTitleButton.setHorizontalAlignment(JButton.LEFT);
    myTitleButton.addActionListener(e -> setOn(!myOn));
    myPanel.add(myTitleButton, BorderLayout.NORTH);
    updateTitle();
  }

  public void setContentComponent(JComponent content) {
    if (myContent != null) myPanel.remove(myContent);
    myContent = content;
    myPanel.add(content, BorderLayout.CENTER);
    content.setVisible(myOn);
  }

  public void setOn(boolean on) {
    if (on) on();
    else off();
  }

  public boolean isExpanded() {
    return myOn;
  }

  protected void on() {
    setContentShown(true);
  }

  protected void off() {
    setContentShown(false);
  }

  private void setContentShown(boolean shown) {
    myOn = shown;
    if (myContent != null) myContent.setVisible(shown);
    updateTitle();
    myPanel.revalidate();
  }

  private void updateTitle() {
    myTitleButton.setText((myOn ? "\u25BE " : "\u25B8 ") + myTitle);
  }
}
