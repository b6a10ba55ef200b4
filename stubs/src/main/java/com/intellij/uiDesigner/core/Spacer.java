// Stand-in for the form designer's Spacer (com.intellij.uiDesigner.core.Spacer): an empty component that takes space.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

public class Spacer extends JComponent {
}
